/*
 * Reports encryption activation: success gives an AuthenticationChallenge and whether the
 * accessory must restart, and failure gives an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AuthenticationChallenge;

public interface EncryptionActivateListener {

    void success(Accessory accessory, AuthenticationChallenge challenge, boolean restartRequired);

    void failure(Accessory accessory, MposError error);
}
