/*
 * Turns the accessory's P2PE status reply into two EncryptionDetailsState values for an
 * EncryptionListener. The reply's root status becomes the primary state and its key status becomes
 * the secondary state, each mapped to the constant of the same name. An unsuccessful reply goes to
 * notifyError instead. Listener calls, for both state changes and errors forwarded through
 * onError, are skipped when no listener was given.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEStatus2;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.errors.DefaultMposError;

public final class EncryptionStatusHandler extends MiuraResponseHandler {

    private EncryptionListener listener;

    public EncryptionStatusHandler(MiuraPaymentAccessory accessory, EncryptionListener listener) {
        super(accessory);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{
                MiuraResponseP2PEStatus2.class
        };
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseP2PEStatus2) {
            if (!isSuccessful(response)) {
                notifyError();
                return;
            }

            MiuraResponseP2PEStatus2 rs = (MiuraResponseP2PEStatus2) response;

            // Both states start as UNKNOWN, so a status constant that no case below lists leaves
            // its slot UNKNOWN rather than unassigned.
            EncryptionDetailsState primary = EncryptionDetailsState.UNKNOWN;
            EncryptionDetailsState secondary = EncryptionDetailsState.UNKNOWN;

            // The key status feeds the secondary slot. For example, a reply with key READY and
            // root AWAITING_KEYS reports primary AWAITING_KEYS and secondary READY.
            switch (rs.getKeyStatus()) {
                case NOT_INITIALIZED:
                    secondary = EncryptionDetailsState.NOT_INITIALIZED;
                    break;
                case READY:
                    secondary = EncryptionDetailsState.READY;
                    break;
                case AWAITING_KEYS:
                    secondary = EncryptionDetailsState.AWAITING_KEYS;
                    break;
                case UNKNOWN:
                    secondary = EncryptionDetailsState.UNKNOWN;
                    break;
                case ERROR:
                    secondary = EncryptionDetailsState.ERROR;
                    break;
            }

            switch (rs.getRootStatus()) {
                case NOT_INITIALIZED:
                    primary = EncryptionDetailsState.NOT_INITIALIZED;
                    break;
                case READY:
                    primary = EncryptionDetailsState.READY;
                    break;
                case AWAITING_KEYS:
                    primary = EncryptionDetailsState.AWAITING_KEYS;
                    break;
                case UNKNOWN:
                    primary = EncryptionDetailsState.UNKNOWN;
                    break;
                case ERROR:
                    primary = EncryptionDetailsState.ERROR;
                    break;
            }

            if (this.listener != null) {
                // The arguments go primary first, then secondary; swapping them would swap root
                // and key for the listener.
                this.listener.onEncryptionDetailsChanged(this, primary, secondary);
            }
        }
    }

    @Override
    public void sendRequest() {
        MiuraCommand reset = new ResetCommand();
        accessory.sendData(reset.toPacket().serialize());
    }

    @Override
    protected void onError(DefaultMposError error) {
        if (this.listener != null) {
            this.listener.onError(this, error);
        }
    }
}
