package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;

public interface InteractionComponent extends AccessoryComponent {

    void askForNumber(AskForNumberInteractionParameters parameters, AskForNumberListener listener);

    void askForConfirmation(AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener);

    void displayText(String[] text, GenericInteractionComponentListener listener);

    void displayIdleScreen(GenericInteractionComponentListener listener);
}
