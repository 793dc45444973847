/*
 * Sends SetFlagCommand(true) to the Miura accessory and waits for an unsolicited device-status
 * change to finish the reset. A successful status change with code 0x0A, 0x0B or 0x0C reports
 * completion. Any other code or a failed status goes through notifyError, which onError forwards
 * to the base-class listener. MiuraResponseReset is listed but never acted on, and abort counts as
 * completion.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraResetChainHandler extends MiuraResponseHandler {

    public MiuraResetChainHandler(MiuraPaymentAccessory accessory, CompletionListener listener) {
        super(accessory, listener);
    }

    @Override
    public void sendRequest() {
        // The flag is true here; MiuraSystemInfoChainHandler sends the same command with false.
        SetFlagCommand command = new SetFlagCommand(true);

        MiuraIsoPacket packet = command.toPacket();
        this.accessory.sendData(packet.serialize());
    }

    @Override
    public Class[] getResponseClasses() {
        // handleResponse acts only on the status-change class, so a MiuraResponseReset alone
        // causes no callback.
        return new Class[]{MiuraResponseReset.class, MiuraUnsolicitedDeviceStatusChanged.class};
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        String messageString = "got message: " + response;
        if (response instanceof MiuraUnsolicitedDeviceStatusChanged) {
            MiuraUnsolicitedDeviceStatusChanged statusChanged = (MiuraUnsolicitedDeviceStatusChanged) response;
            String message = "message status=" + ByteHelper.toHexString(response.getSWCode()) + " status code=" + statusChanged.getStatusCode();

            if (isSuccessful(response)) {
                // Example: status code 0x0B with a successful SW completes, while code 0x01 calls
                // notifyError.
                if (statusChanged.getStatusCode() == 0x0B
                        || statusChanged.getStatusCode() == 0x0C
                        || statusChanged.getStatusCode() == 0x0A) {

                    if (listener != null) {
                        listener.onCompleted(this);
                    }
                } else {
                    notifyError();
                }
            } else {
                notifyError();
            }
        }
    }

    @Override
    public void abort() {
        if (listener != null) {
            listener.onCompleted(this);
        }
    }

    @Override
    protected void onError(DefaultMposError miuraError) {
        if (listener != null) {
            // Errors are forwarded only when a listener is set.
            listener.onError(this, miuraError);
        }
    }
}
