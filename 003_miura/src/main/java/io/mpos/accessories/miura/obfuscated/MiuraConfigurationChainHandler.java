/*
 * Reads the accessory's configuration settings and gives them to a configuration listener as a set
 * of ConfigurationItem objects. sendRequest writes a get-info command with an extra true argument
 * to sendData. For a successful get-configuration response, each key/value pair in the settings
 * map becomes an item whose last two fields are null. A failed response goes to notifyError, and
 * errors reach the listener through onError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetConfiguration;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MiuraConfigurationChainHandler extends MiuraResponseHandler {

    private ConfigurationListener listener;

    public MiuraConfigurationChainHandler(final MiuraPaymentAccessory accessory, final ConfigurationListener listener) {
        super(accessory);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseGetConfiguration.class};
    }

    @Override
    public void handleResponse(final MiuraResponse response) {
        if (response instanceof MiuraResponseGetConfiguration) {
            if (!isSuccessful(response)) {
                notifyError();
                return;
            }

            final MiuraResponseGetConfiguration miuraResponseGetConfiguration = (MiuraResponseGetConfiguration) response;
            final Map<String, String> configuration = miuraResponseGetConfiguration.getSettings();
            // An empty settings map still produces an empty set that is delivered to the listener.
            // Entry order is lost because a HashSet is used.
            final Set<ConfigurationItem> configurationItemSet = new HashSet<>();
            for (final String key : configuration.keySet()) {
                // Both extra ConfigurationItem fields are null, since the response supplies only a
                // key and a value.
                configurationItemSet.add(new ConfigurationItem(key, configuration.get(key), null, null));
            }

            if(listener != null) {
                listener.onConfigurationItems(this, configurationItemSet);
            }
        }
    }

    @Override
    public void sendRequest() {
        final MiuraCommand command = new MiuraGetInfoCommand();
        accessory.sendData(command.toPacket().serialize(), true);
    }

    @Override
    protected void onError(final DefaultMposError mposError) {
        if (listener != null) {
            listener.onError(this, mposError);
        }
    }
}
