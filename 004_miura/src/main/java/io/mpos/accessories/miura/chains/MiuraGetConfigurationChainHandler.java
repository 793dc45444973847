/*
 * Reads the accessory's configuration settings and hands them to an ApplicationSetListener as a
 * set of ConfigurationItem objects. start sends a serialized InitCommand. The
 * MiuraResponseGetConfiguration reply is checked for acknowledgement, and the chain fails if it is
 * not acknowledged. Each key and value of the reply's settings map becomes one item, and errors go
 * to the same listener.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.ApplicationSetListener;
import io.mpos.accessories.miura.messages.command.InitCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetConfiguration;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MiuraGetConfigurationChainHandler extends AbstractMiuraChainHandler {

    ApplicationSetListener listener;

    public MiuraGetConfigurationChainHandler(MiuraPaymentAccessory accessory, ApplicationSetListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[] {MiuraResponseGetConfiguration.class};
    }

    @Override
    public void processResponse(MiuraResponse responseMessage) {
        if (responseMessage instanceof MiuraResponseGetConfiguration && !isAcknowledged(responseMessage)) {
            this.fail();
            return;
        }
        // Responses reach here as MiuraResponseGetConfiguration, the only class listed in
        // getResponseClasses.
        MiuraResponseGetConfiguration configurationMessage = (MiuraResponseGetConfiguration) responseMessage;
        Map<String, String> config = configurationMessage.getSettings();

        Set<ConfigurationItem> set = new HashSet<ConfigurationItem>();
        for (String key : config.keySet()) {
            String value = config.get(key);
            // The last two ConfigurationItem arguments are always null; only the key and value
            // come from the response. An empty settings map still calls the listener, with an
            // empty set.
            ConfigurationItem item = new ConfigurationItem(key, value, null, null);
            set.add(item);
        }
        if (listener != null) {
            listener.onApplicationsFound(this, set);
        }
    }

    @Override
    public void start() {
        sendGetConfigurationCommand();
    }

    @Override
    protected void notifyError(DefaultMposError defaultMposError) {
        if (listener != null) {
            listener.onError(this, defaultMposError);
        }
    }

    private void sendGetConfigurationCommand() {
        // The configuration request is a serialized InitCommand sent directly to the accessory.
        InitCommand initCommand = new InitCommand();
        accessory.sendData(initCommand.toMessage().serialize());
    }

}
