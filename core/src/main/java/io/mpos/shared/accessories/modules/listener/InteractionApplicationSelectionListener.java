/*
 * Returns the chosen ApplicationInformation through success, or an MposError through failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;

public interface InteractionApplicationSelectionListener {

    void success(Accessory accessory, ApplicationInformation applicationInformation);

    void failure(Accessory accessory, MposError error);
}
