package io.mpos.accessories.components.interaction.moto;

import io.mpos.shared.accessories.SecureFieldUiConfiguration;

public interface AskForUiConfigurationListener {

    void success(SecureFieldUiConfiguration configuration);

    /**
     * The accessory takes no configuration.
     */
    void skip();
}
