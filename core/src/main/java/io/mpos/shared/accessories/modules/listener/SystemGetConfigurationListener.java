/*
 * Returns the accessory's configuration as a set of ConfigurationItem values, or an MposError
 * through failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.Set;

public interface SystemGetConfigurationListener {

    void success(Accessory accessory, Set<ConfigurationItem> configuration);

    void failure(Accessory accessory, MposError error);
}
