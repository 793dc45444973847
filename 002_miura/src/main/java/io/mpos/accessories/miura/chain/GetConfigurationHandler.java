/*
 * Fetches the reader's configuration settings. start() sends a GetInfoCommand frame, and
 * handleResponse converts the returned key/value map into a set of ConfigurationItem objects for
 * the listener. A response that fails hasSwCode16 triggers fail() instead, and errors go to
 * onConfigurationError.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ConfigurationListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.GetInfoCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetConfiguration;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GetConfigurationHandler extends AbstractMiuraChainHandler {

    private ConfigurationListener listener;

    public GetConfigurationHandler(MiuraPaymentAccessory accessory,
                                   ConfigurationListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] handledMessages() {
        return new Class[] {
                MiuraResponseGetConfiguration.class
        };
    }

    @Override
    public void handleResponse(MiuraResponse message) {
        if (message instanceof MiuraResponseGetConfiguration && !hasSwCode16(message)) {
            fail();
            return;
        }

        MiuraResponseGetConfiguration drmsg = (MiuraResponseGetConfiguration)message;
        /**
         * convert the Map<String, String> into a Set<ConfigurationItem>
         */
        Map<String, String> configurationMap = drmsg.getSettings();
        // Each map entry becomes one item, with the key as the first argument, the value as the
        // second and the last two arguments null. An empty map produces an empty set, and that set
        // is still delivered.
        Set<ConfigurationItem> configurationSet = new HashSet<ConfigurationItem>();

        for(String key : configurationMap.keySet()) {
            ConfigurationItem item = new ConfigurationItem(key, configurationMap.get(key), null, null);
            configurationSet.add(item);
        }

        if(listener != null) {
            // With a null listener, the converted set is discarded.
            listener.onConfigurationReceived(this, configurationSet);
        }
    }

    @Override
    public void start() {
        sendConfigurationRequest();
    }

    @Override
    protected void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onConfigurationError(this, error);
        }
    }

    private void sendConfigurationRequest() {
        // The GetInfoCommand is serialized as a command frame and sent; the settings come back
        // through handleResponse.
        GetInfoCommand cmd = new GetInfoCommand();

        CommandBlockFrame frame = cmd.toFrame();

        accessory.sendData(frame.serialize());
    }
}
