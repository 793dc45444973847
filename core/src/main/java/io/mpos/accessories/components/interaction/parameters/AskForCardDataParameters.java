package io.mpos.accessories.components.interaction.parameters;

import io.mpos.accessories.components.interaction.CardDataPrompt;

/**
 * Asks for the card's number, expiry date and CVV on the accessory's keypad.
 */
public class AskForCardDataParameters extends InteractionParameters {

    private final CardDataPrompt[] mCardDataPrompts;

    /**
     * Asks for the card's number, expiry date and CVV.
     */
    public AskForCardDataParameters(boolean showIdleScreen) {
        this(showIdleScreen, CardDataPrompt.CARD_NUMBER, CardDataPrompt.EXPIRY_DATE, CardDataPrompt.CVV);
    }

    public AskForCardDataParameters(boolean showIdleScreen, CardDataPrompt... cardDataPrompts) {
        super(showIdleScreen);
        mCardDataPrompts = cardDataPrompts;
    }

    public CardDataPrompt[] getCardDataPrompts() {
        return mCardDataPrompts;
    }
}
