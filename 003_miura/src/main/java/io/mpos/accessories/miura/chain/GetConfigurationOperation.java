/*
 * Reads the reader's configuration settings and hands them to a CollectionListener as a set of
 * ConfigurationItem. start sends a GetInfoCommand frame, and the matching
 * MiuraResponseGetConfiguration arrives in processResponse. There, each key/value setting becomes
 * one item, and the whole set is delivered in a single onSetReceived call.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CollectionListener;
import io.mpos.accessories.miura.messages.commands.GetInfoCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetConfiguration;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GetConfigurationOperation extends AbstractMiuraHandler {

    private CollectionListener listener;

    public GetConfigurationOperation(MiuraPaymentAccessory accessory, CollectionListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseGetConfiguration.class};
    }

    @Override
    public void processResponse(MiuraResponse message) {
        if (message instanceof MiuraResponseGetConfiguration) {
            if (!isOkResponse(message)) {
                failWithAccessoryError();
                return;
            }
            MiuraResponseGetConfiguration response = (MiuraResponseGetConfiguration) message;
            // Each setting's value goes in the item's second slot, and the last two slots stay
            // null. For example, a setting "a" = "1" becomes ConfigurationItem("a", "1", null,
            // null). An empty map still reaches the listener, as an empty set.
            Map<String, String> parameters = response.getSettings();
            Set<ConfigurationItem> resultItems = new HashSet<>();
            for (String key : parameters.keySet()) {
                ConfigurationItem item = new ConfigurationItem(key, parameters.get(key), null, null);
                resultItems.add(item);
            }

            if (listener != null) {
                listener.onSetReceived(GetConfigurationOperation.this, resultItems);
            }
        }
    }

    @Override
    public void start() {
        GetInfoCommand request = new GetInfoCommand();
        // Unlike CardReadOperation, this send passes the extra sendData flag as true.
        accessory.sendData(request.toFrame().serialize(), true);
    }

    @Override
    protected void onError(DefaultMposError error) {
        // Failures go to onFailure when a listener is set.
        if (listener != null) {
            listener.onFailure(GetConfigurationOperation.this, error);
        }
    }
}
