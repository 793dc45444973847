package io.mpos.accessories.components.interaction.moto;

import io.mpos.logger.Log;
import io.mpos.errors.MposError;
import io.mpos.accessories.components.ErrorListener;
import io.mpos.shared.accessories.SecureFieldUiConfiguration;

public interface AskForUiConfigurationListener extends ErrorListener {

    void success(SecureFieldUiConfiguration configuration);

    /**
     * The accessory takes no configuration.
     */
    void skip();

    /**
     * The accessory could not ask; by default the failure is logged.
     */
    @Override
    default void failure(MposError error) {
        Log.e("AskForUiConfigurationListener", "failure: " + error);
    }
}
