/*
 * Drives the keyed entry of a mail or telephone order on the accessory. It asks for the order
 * type, numbers and confirmations, and the card data, offers the data for review together with the
 * postal code and house number, and sets the look of the secure fields. Each ask method reports
 * through its own listener, while setUiConfiguration() applies a configuration and gives no
 * answer.
 */
package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener;
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.shared.accessories.SecureFieldUiConfiguration;

/**
 * Takes card data for mail or telephone orders.
 */
public interface MotoComponent extends AccessoryComponent {

    void askForOrderType(AskForOrderTypeListener listener);

    void askForNumber(AskForNumberInteractionParameters parameters, AskForNumberListener listener);

    void askForConfirmation(AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener);

    void askForCardDataWithParameters(AskForCardDataParameters parameters, AskForCardDataListener listener);

    /**
     * The cardholder's answer to the review comes back as the confirmation key pressed.
     */
    void askForReview(CardData cardData, String postalCode, String houseNumber, AskForConfirmationListener listener);

    /**
     * The listener's skip() is the answer when the accessory takes no configuration.
     */
    void askForUiConfiguration(AskForUiConfigurationListener listener);

    void setUiConfiguration(SecureFieldUiConfiguration configuration);
}
