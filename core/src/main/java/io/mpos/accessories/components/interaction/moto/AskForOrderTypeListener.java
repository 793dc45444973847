package io.mpos.accessories.components.interaction.moto;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.logger.Log;
import io.mpos.errors.MposError;
import io.mpos.accessories.components.ErrorListener;

public interface AskForOrderTypeListener extends ErrorListener {

    /**
     * @param orderType the order type chosen, or null if the accessory does not ask
     */
    void success(String orderType);

    /**
     * The accessory could not ask; by default the failure is logged.
     */
    @Override
    default void failure(MposError error) {
        Log.e("AskForOrderTypeListener", "failure: " + error);
    }

    /**
     * The cardholder aborted; a listener of the older generation gets no order type.
     */
    default void aborted(AbortReason reason) {
        success((String) null);
    }
}
