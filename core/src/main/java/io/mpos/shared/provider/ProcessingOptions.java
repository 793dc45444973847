package io.mpos.shared.provider;

/**
 * Options of a transaction's processing on the accessory.
 */
public final class ProcessingOptions {

    private ProcessingOptions() {
    }

    public enum Behavior {
        /** A contactless card that fails is declined, not asked to try another interface. */
        DECLINE_NFC_INSTEAD_OF_TRY_OTHER_INTERFACE
    }
}
