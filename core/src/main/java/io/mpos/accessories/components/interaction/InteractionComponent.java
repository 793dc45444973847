/*
 * Interactions on the accessory's screen and keypad: asking for a number or a confirmation, and
 * showing text or the idle screen, each answered through its own listener. Keyed card data is
 * optional, and an accessory that doesn't override the default gets an immediate failure.
 */
package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;

public interface InteractionComponent extends AccessoryComponent {

    void askForNumber(AskForNumberInteractionParameters parameters, AskForNumberListener listener);

    void askForConfirmation(AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener);

    void displayText(String[] text, GenericInteractionComponentListener listener);

    void displayIdleScreen(GenericInteractionComponentListener listener);

    /**
     * Asks for the card's data on the accessory's keypad; an accessory without it fails.
     */
    default void askForCardDataWithParameters(AskForCardDataParameters parameters, AskForCardDataListener listener) {
        // The failure reaches the listener synchronously, before this method returns, with
        // ACCESSORY_ERROR as its type.
        listener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The accessory does not take card data"));
    }
}
