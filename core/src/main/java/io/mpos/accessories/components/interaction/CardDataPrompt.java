package io.mpos.accessories.components.interaction;

/**
 * A piece of card data that the cardholder keys in.
 */
public enum CardDataPrompt {
    CARD_NUMBER,
    EXPIRY_DATE,
    CVV
}
