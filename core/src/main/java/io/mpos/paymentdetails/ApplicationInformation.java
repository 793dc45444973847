package io.mpos.paymentdetails;

/**
 * An application on the card, as offered for selection.
 */
public class ApplicationInformation {

    private final byte[] mApplicationIdentifier;
    private final String mApplicationName;

    public ApplicationInformation(byte[] applicationIdentifier, String applicationName) {
        mApplicationIdentifier = applicationIdentifier;
        mApplicationName = applicationName;
    }

    public byte[] getApplicationIdentifier() {
        return mApplicationIdentifier;
    }

    public String getApplicationName() {
        return mApplicationName;
    }
}
