package io.mpos.accessories.components.interaction.parameters;

/**
 * Asks for the card's number, expiry date and CVV on the accessory's keypad.
 */
public class AskForCardDataParameters extends InteractionParameters {

    public AskForCardDataParameters(boolean showIdleScreen) {
        super(showIdleScreen);
    }
}
