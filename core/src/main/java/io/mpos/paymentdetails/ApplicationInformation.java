package io.mpos.paymentdetails;

/**
 * An application on the card, as offered for selection: its identifier (hex) and its name.
 */
public class ApplicationInformation {

    protected String mApplicationIdentifier;
    protected String mApplicationName;

    public ApplicationInformation(String applicationIdentifier, String applicationName) {
        mApplicationIdentifier = applicationIdentifier;
        mApplicationName = applicationName;
    }

    public String getApplicationIdentifier() {
        return mApplicationIdentifier;
    }

    public String getApplicationName() {
        return mApplicationName;
    }
}
