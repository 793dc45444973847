/*
 * Returns the keys from encryption initialization as a map of text by name, or an MposError
 * through failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

import java.util.Map;

public interface EncryptionInitializeListener {

    void success(Accessory accessory, Map<String, String> keys);

    void failure(Accessory accessory, MposError error);
}
