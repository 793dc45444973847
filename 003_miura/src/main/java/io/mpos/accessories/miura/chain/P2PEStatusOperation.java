/*
 * Asks the reader for its encryption status and reports it to an EncryptionDetailsListener as two
 * EncryptionDetailsState values. start sends a GetVersionCommand frame, and the
 * MiuraResponseP2PEStatus2 reply carries a key status and a root status. processResponse maps each
 * of these one-to-one onto the shared state enum. The key status becomes the magstripe state and
 * the root status becomes the IC state.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.EncryptionDetailsListener;
import io.mpos.accessories.miura.messages.commands.GetVersionCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEStatus2;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.errors.DefaultMposError;

public final class P2PEStatusOperation extends AbstractMiuraHandler {

    private EncryptionDetailsListener listener;

    public P2PEStatusOperation(MiuraPaymentAccessory accessory, EncryptionDetailsListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseP2PEStatus2.class};
    }

    @Override
    public void processResponse(MiuraResponse message) {
        if (message instanceof MiuraResponseP2PEStatus2) {
            if (!isOkResponse(message)) {
                failWithAccessoryError();
                return;
            }
            MiuraResponseP2PEStatus2 response = (MiuraResponseP2PEStatus2) message;

            // These defaults stay in place if a status matches none of the cases below.
            EncryptionDetailsState magstripeState = EncryptionDetailsState.UNKNOWN;
            EncryptionDetailsState icState = EncryptionDetailsState.UNKNOWN;

            // The key status maps by name to the magstripe state. For example, AWAITING_KEYS gives
            // a magstripe state of AWAITING_KEYS.
            switch (response.getKeyStatus()) {
                case NOT_INITIALIZED:
                    magstripeState = EncryptionDetailsState.NOT_INITIALIZED;
                    break;
                case AWAITING_KEYS:
                    magstripeState = EncryptionDetailsState.AWAITING_KEYS;
                    break;
                case READY:
                    magstripeState = EncryptionDetailsState.READY;
                    break;
                case ERROR:
                    magstripeState = EncryptionDetailsState.ERROR;
                    break;
                case UNKNOWN:
                    magstripeState = EncryptionDetailsState.UNKNOWN;
                    break;
            }

            // The root status drives the IC state in the same way.
            switch (response.getRootStatus()) {
                case NOT_INITIALIZED:
                    icState = EncryptionDetailsState.NOT_INITIALIZED;
                    break;
                case AWAITING_KEYS:
                    icState = EncryptionDetailsState.AWAITING_KEYS;
                    break;
                case READY:
                    icState = EncryptionDetailsState.READY;
                    break;
                case ERROR:
                    icState = EncryptionDetailsState.ERROR;
                    break;
                case UNKNOWN:
                    icState = EncryptionDetailsState.UNKNOWN;
                    break;
            }

            if (listener != null) {
                // The IC state comes first and the magstripe state second, the reverse of the
                // order in which they are computed above.
                listener.onEncryptionDetails(P2PEStatusOperation.this, icState, magstripeState);
            }
        }
    }

    @Override
    public void start() {
        GetVersionCommand request = new GetVersionCommand();
        accessory.sendData(request.toFrame().serialize());
    }

    @Override
    protected void onError(DefaultMposError error) {
        // Failures go to onFailure when a listener is set.
        if (listener != null) {
            listener.onFailure(P2PEStatusOperation.this, error);
        }
    }
}
