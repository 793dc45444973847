/*
 * Returns the outcome of a confirmation request as an InteractionResult, or an MposError through
 * failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.InteractionResult;

public interface InteractionConfirmationListener {

    void success(Accessory accessory, InteractionResult interactionResult);

    void failure(Accessory accessory, MposError error);
}
