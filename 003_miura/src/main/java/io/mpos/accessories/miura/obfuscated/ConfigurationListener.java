/*
 * Receives either the set of ConfigurationItem values a response handler gathered or the error
 * that stopped it.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.Set;

public interface ConfigurationListener {

	void onError(MiuraResponseHandler handler, MposError error);

	void onConfigurationItems(MiuraResponseHandler handler, Set<ConfigurationItem> items);
}
