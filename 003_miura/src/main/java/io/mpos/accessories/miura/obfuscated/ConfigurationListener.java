package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.Set;

public interface ConfigurationListener {

	void error(MiuraResponseHandler handler, MposError error);

	void done(MiuraResponseHandler handler, Set<ConfigurationItem> items);
}
