/*
 * Queries the reader's encryption key state. start() sends a LockCommand frame, and handleResponse
 * translates the root status and key status of the returned response into EncryptionDetailsState
 * values. These reach the listener as the primary and secondary state. A response that fails
 * hasSwCode16 calls fail() instead, errors go to onEncryptionStateError, and with a null listener
 * both results and errors are dropped.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.EncryptionStateListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.LockCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEStatus2;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.errors.DefaultMposError;

public class P2PEStatusHandler extends AbstractMiuraChainHandler {

    /**
     * Optional; every callback on it goes through a null check.
     */
    private EncryptionStateListener listener;

    public P2PEStatusHandler(MiuraPaymentAccessory accessory,
                             EncryptionStateListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] handledMessages() {
        return new Class[] {
                MiuraResponseP2PEStatus2.class
        };
    }

    @Override
    public void handleResponse(MiuraResponse message) {

        if (message instanceof MiuraResponseP2PEStatus2) {

            if(!hasSwCode16(message)) {
                fail();
                return;
            }

            MiuraResponseP2PEStatus2 stmsg = (MiuraResponseP2PEStatus2)message;

            // The key status becomes the secondary state. Each of the five handled constants maps
            // to the EncryptionDetailsState of the same name, and any status not listed keeps
            // UNKNOWN.
            EncryptionDetailsState secondaryState = EncryptionDetailsState.UNKNOWN;
            switch(stmsg.getKeyStatus()) {
                case UNKNOWN:
                    secondaryState = EncryptionDetailsState.UNKNOWN;
                    break;
                case NOT_INITIALIZED:
                    secondaryState = EncryptionDetailsState.NOT_INITIALIZED;
                    break;
                case AWAITING_KEYS:
                    secondaryState = EncryptionDetailsState.AWAITING_KEYS;
                    break;
                case ERROR:
                    secondaryState = EncryptionDetailsState.ERROR;
                    break;
                case READY:
                    secondaryState = EncryptionDetailsState.READY;
                    break;

            }

            // The root status becomes the primary state through the same mapping. For example, a
            // root status of READY and a key status of AWAITING_KEYS are reported as primary READY
            // and secondary AWAITING_KEYS.
            EncryptionDetailsState primaryState = EncryptionDetailsState.UNKNOWN;
            switch(stmsg.getRootStatus()) {
                case UNKNOWN:
                    primaryState = EncryptionDetailsState.UNKNOWN;
                    break;
                case NOT_INITIALIZED:
                    primaryState = EncryptionDetailsState.NOT_INITIALIZED;
                    break;
                case AWAITING_KEYS:
                    primaryState = EncryptionDetailsState.AWAITING_KEYS;
                    break;
                case ERROR:
                    primaryState = EncryptionDetailsState.ERROR;
                    break;
                case READY:
                    primaryState = EncryptionDetailsState.READY;
                    break;

            }

            // The primary state comes first, so the root status is the second argument of
            // onEncryptionState and the key status is the third.
            notifyState(primaryState, secondaryState);
        }
    }

    @Override
    public void start() {
        sendP2PEStatusRequest();
    }

    @Override
    protected void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onEncryptionStateError(this, error);
        }
    }

    private void notifyState(EncryptionDetailsState primaryState, EncryptionDetailsState secondaryState) {
        if(listener != null) {
            listener.onEncryptionState(this, primaryState, secondaryState);
        }
    }

    private void sendP2PEStatusRequest() {
        // The status request is a LockCommand. Its serialized frame is sent, and the answer comes
        // back through handleResponse.
        LockCommand lc = new LockCommand();

        CommandBlockFrame frame = lc.toFrame();

        accessory.sendData(frame.serialize());
    }
}
