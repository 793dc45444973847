package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.callbacks.EncryptionStatusCallback;
import io.mpos.accessories.miura.messages.request.MiuraRequestP2PEStatus;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEStatus2;
import io.mpos.accessories.miura.messages.response.P2PEState;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.errors.DefaultMposError;

public final class P2PEStatusOperation extends ChainHandler {

    private EncryptionStatusCallback listener;

    public P2PEStatusOperation(MiuraPaymentAccessory accessory, EncryptionStatusCallback listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getMessageTypes() {
        return new Class[]{MiuraResponseP2PEStatus2.class};
    }

    @Override
    public void handleMessage(MiuraResponse message) {
        if (message instanceof MiuraResponseP2PEStatus2) {
            if (!isExpectedMessage(message)) {
                handleUnexpectedMessage();
                return;
            }
            MiuraResponseP2PEStatus2 response = (MiuraResponseP2PEStatus2) message;

            EncryptionDetailsState magstripeState = EncryptionDetailsState.UNKNOWN;
            EncryptionDetailsState icState = EncryptionDetailsState.UNKNOWN;

            switch (response.getMagstripeState()) {
                case P2PEState.NOT_INITIALIZED:
                    magstripeState = EncryptionDetailsState.NOT_INITIALIZED;
                    break;
                case P2PEState.AWAITING_KEYS:
                    magstripeState = EncryptionDetailsState.AWAITING_KEYS;
                    break;
                case P2PEState.READY:
                    magstripeState = EncryptionDetailsState.READY;
                    break;
                case P2PEState.ERROR:
                    magstripeState = EncryptionDetailsState.ERROR;
                    break;
                case P2PEState.UNKNOWN:
                    magstripeState = EncryptionDetailsState.UNKNOWN;
                    break;
            }

            switch (response.getIccState()) {
                case P2PEState.NOT_INITIALIZED:
                    icState = EncryptionDetailsState.NOT_INITIALIZED;
                    break;
                case P2PEState.AWAITING_KEYS:
                    icState = EncryptionDetailsState.AWAITING_KEYS;
                    break;
                case P2PEState.READY:
                    icState = EncryptionDetailsState.READY;
                    break;
                case P2PEState.ERROR:
                    icState = EncryptionDetailsState.ERROR;
                    break;
                case P2PEState.UNKNOWN:
                    icState = EncryptionDetailsState.UNKNOWN;
                    break;
            }

            if (listener != null) {
                listener.onResult(P2PEStatusOperation.this, icState, magstripeState);
            }
        }
    }

    @Override
    public void sendRequest() {
        MiuraRequestP2PEStatus request = new MiuraRequestP2PEStatus();
        accessory.sendData(request.toMessage().serialize());
    }

    @Override
    protected void handleError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(P2PEStatusOperation.this, error);
        }
    }
}
