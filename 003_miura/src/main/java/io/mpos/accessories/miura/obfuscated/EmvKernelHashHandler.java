/*
 * Handles the EMV kernel hash reply and reports the hash as a configuration item. handleResponse
 * acts only on the kernel hash response. It checks the status, wraps the raw reply and looks for
 * an embedded error, so a failure at any of these stages ends in one error report. On success the
 * hash goes to the listener as a one-element set under the key emv.kernel. Both listener calls in
 * this class are skipped when no listener was given.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetEmvKernelHashValues;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Set;

public final class EmvKernelHashHandler extends MiuraResponseHandler {

    private ConfigurationListener listener;

    public EmvKernelHashHandler(MiuraPaymentAccessory accessory, ConfigurationListener listener) {
        super(accessory);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{
                MiuraResponseGetEmvKernelHashValues.class
        };
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseGetEmvKernelHashValues) {
            if (!isSuccessful(response)) {
                notifyError();
                return;
            }

            MiuraResponseGetEmvKernelHashValues res;
            try {
                // wrap can throw when the raw reply cannot be converted; the cause is attached to
                // a generic accessory error instead of being thrown on.
                res = MiuraResponseGetEmvKernelHashValues.wrap(response);
            } catch (MiuraResponseException e) {
                onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR).add(e));
                return;
            }

            if (res.getError() != null) {
                onError((DefaultMposError) res.getError());
                return;
            }

            String hash = res.getHash();

            Set<ConfigurationItem> result = new HashSet<>();
            // Only the value slot of the item is filled; the other two constructor arguments stay
            // null.
            result.add(new ConfigurationItem("emv.kernel", null, hash, null));

            if (this.listener != null) {
                this.listener.onConfigurationItems(this, result);
            }
        }
    }

    @Override
    public void sendRequest() {
        MiuraStopCommand command = new MiuraStopCommand();
        accessory.sendData(command.toPacket().serialize(), true);
    }

    @Override
    protected void onError(DefaultMposError error) {
        if (this.listener != null) {
            this.listener.onError(this, error);
        }
    }
}
