/*
 * Reports how card detection ended: success with the AbstractCardProcessingModule.CardType and
 * MagstripeInformation, or failure with an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;

public interface CardProcessingDetectCardListener {

    void success(Accessory accessory, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);

    /**
     * Cancel is separate from failure, so the caller gets a CancelReason without an error object.
     */
    void cancel(Accessory accessory, AbstractCardProcessingModule.CancelReason cancelReason);

    void failure(Accessory accessory, MposError error);
}
