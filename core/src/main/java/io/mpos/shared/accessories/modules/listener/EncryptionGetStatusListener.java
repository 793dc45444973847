/*
 * Returns the accessory's EncryptionDetails through success, or an MposError through failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;

public interface EncryptionGetStatusListener {

    void success(Accessory accessory, EncryptionDetails encryptionDetails);

    void failure(Accessory accessory, MposError error);
}
