package io.mpos.shared.paymentdetails;

/**
 * An application on the card as the terminal lists it: its label, its identifier in hex, and its priority
 * (null if the card gives none).
 */
public class DefaultApplicationInformation {

    private final Integer mPriority;
    private final String mApplicationName;
    private final String mApplicationIdentifier;

    public DefaultApplicationInformation(String applicationName, String applicationIdentifier) {
        this(null, applicationName, applicationIdentifier);
    }

    public DefaultApplicationInformation(Integer priority, String applicationName, String applicationIdentifier) {
        mPriority = priority;
        mApplicationName = applicationName;
        mApplicationIdentifier = applicationIdentifier;
    }

    public Integer getPriority() {
        return mPriority;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    public String getApplicationIdentifier() {
        return mApplicationIdentifier;
    }
}
