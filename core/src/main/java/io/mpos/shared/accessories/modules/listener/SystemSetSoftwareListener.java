/*
 * Reports a software install; both callbacks hand back the list of WhitelistAccessoryRequirement
 * files, and success adds whether the accessory must restart.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

public interface SystemSetSoftwareListener {

    void success(Accessory accessory, List<WhitelistAccessoryRequirement> files, boolean restartRequired);

    void failure(Accessory accessory, List<WhitelistAccessoryRequirement> files, MposError error);
}
