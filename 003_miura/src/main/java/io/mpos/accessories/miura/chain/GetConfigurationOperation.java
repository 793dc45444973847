package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.callbacks.ConfigurationCallback;
import io.mpos.accessories.miura.messages.request.MiuraRequestGetConfiguration;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetConfiguration;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GetConfigurationOperation extends ChainHandler {

    private ConfigurationCallback listener;

    public GetConfigurationOperation(MiuraPaymentAccessory accessory, ConfigurationCallback listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getMessageTypes() {
        return new Class[]{MiuraResponseGetConfiguration.class};
    }

    @Override
    public void handleMessage(MiuraResponse message) {
        if (message instanceof MiuraResponseGetConfiguration) {
            if (!isExpectedMessage(message)) {
                handleUnexpectedMessage();
                return;
            }
            MiuraResponseGetConfiguration response = (MiuraResponseGetConfiguration) message;
            Map<String, String> parameters = response.getConfiguration();
            Set<ConfigurationItem> resultItems = new HashSet<>();
            for (String key : parameters.keySet()) {
                ConfigurationItem item = new ConfigurationItem(key, parameters.get(key), null, null);
                resultItems.add(item);
            }

            if (listener != null) {
                listener.onResult(GetConfigurationOperation.this, resultItems);
            }
        }
    }

    @Override
    public void sendRequest() {
        MiuraRequestGetConfiguration request = new MiuraRequestGetConfiguration();
        accessory.sendData(request.toMessage().serialize(), true);
    }

    @Override
    protected void handleError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(GetConfigurationOperation.this, error);
        }
    }
}
