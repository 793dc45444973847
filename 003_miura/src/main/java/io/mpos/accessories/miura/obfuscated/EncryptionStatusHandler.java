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

            EncryptionDetailsState primary = EncryptionDetailsState.UNKNOWN;
            EncryptionDetailsState secondary = EncryptionDetailsState.UNKNOWN;

            switch (rs.getSecondaryState()) {
                case NONE:
                    secondary = EncryptionDetailsState.NOT_INITIALIZED;
                    break;
                case PARTIAL:
                    secondary = EncryptionDetailsState.READY;
                    break;
                case PENDING:
                    secondary = EncryptionDetailsState.AWAITING_KEYS;
                    break;
                case COMPLETE:
                    secondary = EncryptionDetailsState.UNKNOWN;
                    break;
                case FAILED:
                    secondary = EncryptionDetailsState.ERROR;
                    break;
            }

            switch (rs.getPrimaryState()) {
                case NONE:
                    primary = EncryptionDetailsState.NOT_INITIALIZED;
                    break;
                case PARTIAL:
                    primary = EncryptionDetailsState.READY;
                    break;
                case PENDING:
                    primary = EncryptionDetailsState.AWAITING_KEYS;
                    break;
                case COMPLETE:
                    primary = EncryptionDetailsState.UNKNOWN;
                    break;
                case FAILED:
                    primary = EncryptionDetailsState.ERROR;
                    break;
            }

            if (this.listener != null) {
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
