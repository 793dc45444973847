/*
 * Fetches the accessory's configuration settings with an info command and reports them to a
 * CollectionListener as a set of ConfigurationItem objects. start sends the command,
 * processResponse converts the reply, and errors reach the listener's onFailure through onError.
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

public final class ConfigurationOperation extends AbstractMiuraHandler {

	private CollectionListener listener;
	
	public ConfigurationOperation(MiuraPaymentAccessory accessory, CollectionListener listener) {
		super(accessory, null);
		this.listener = listener;
	}
	
	@Override
	public final Class[] getResponseClasses() {
		return new Class[] { MiuraResponseGetConfiguration.class };
	}
	
	@Override
	public final void processResponse(MiuraResponse response) {
		// A non-OK configuration reply fails the operation and returns before any settings are
		// read.
		if (response instanceof MiuraResponseGetConfiguration && !isOkResponse(response)) {
			failWithAccessoryError();
			return;
		}
		MiuraResponseGetConfiguration miuraResponse = (MiuraResponseGetConfiguration)response;
        Map<String, String> settings = miuraResponse.getSettings();

        // Each map entry yields one item, built with the key as the first constructor argument,
        // the value as the third, and null for the other two. An empty map gives an empty set,
        // which is still reported.
        Set<ConfigurationItem> configurationItems = new HashSet<ConfigurationItem>();

        for (String key : settings.keySet()) {
            ConfigurationItem configurationItem = new ConfigurationItem(key, null, settings.get(key), null);
            configurationItems.add(configurationItem);
        }

        if (listener != null) {
            listener.onSetReceived(this, configurationItems);
        }

	}
	
	@Override
	public final void start() {
		GetInfoCommand command = new GetInfoCommand();
		this.accessory.sendData(command.toFrame().serialize());
	}
	
	@Override
	protected final void onError(DefaultMposError error) {
		if (listener != null) {
			listener.onFailure(this, error);
		}
	}

}
