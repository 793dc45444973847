package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;

public interface CardProcessingRemoveCardListener {

    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);

    /**
     * The wait for the removal was cancelled; a listener that takes no reason gets it as a failure.
     */
    default void cancel(Accessory accessory, AbstractCardProcessingModule.CancelReason cancelReason) {
        failure(accessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The card removal was cancelled: " + cancelReason));
    }
}
