package io.mpos.accessories.components.interaction;

import io.mpos.shared.errors.DefaultMposError;
import io.mpos.errors.ErrorType;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;

public interface InteractionComponent extends AccessoryComponent {

    void askForNumber(AskForNumberInteractionParameters parameters, AskForNumberListener listener);

    void askForConfirmation(AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener);

    void displayText(String[] text, GenericInteractionComponentListener listener);

    void displayIdleScreen(GenericInteractionComponentListener listener);

    /**
     * Card data typed on the accessory (a gift card, an order); an accessory that takes none answers with a failure.
     */
    default void askForCardDataWithParameters(AskForCardDataParameters parameters, AskForCardDataListener listener) {
        listener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The accessory takes no card data"));
    }
}
