package io.mpos.shared.provider;

/**
 * How the provider wants a transaction processed.
 */
public final class ProcessingOptions {

    public enum Behavior {
        /** A card without a cardholder verification method is verified by none (else by signature). */
        FALLBACK_CVM_NONE,
        /** The accessory's prompts switch to the cardholder's preferred language. */
        USE_SHOPPER_LANGUAGE_FOR_ACCESSORY_PROMPTS,
        /** The cardholder may choose another way to pay instead of presenting a card. */
        CONSUMER_CHOICE
    }

    private ProcessingOptions() {
    }
}
