package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.ApplicationInformation;

/**
 * An application that the card offers, as the accessory lists it: its identifier (hex), its name, and its number in
 * the accessory's list (its place, or the priority the card gives it; null if none), by which the accessory is told
 * the one chosen.
 */
public class DefaultApplicationInformation extends ApplicationInformation {

    private Integer mIndex;

    public DefaultApplicationInformation() {
        this(null, null, null);
    }

    public DefaultApplicationInformation(String applicationName, String applicationIdentifier) {
        this(null, applicationName, applicationIdentifier);
    }

    public DefaultApplicationInformation(Integer index, String applicationName, String applicationIdentifier) {
        super(applicationIdentifier, applicationName);
        mIndex = index;
    }

    public void setApplicationIdentifier(String applicationIdentifier) {
        mApplicationIdentifier = applicationIdentifier;
    }

    public void setApplicationName(String applicationName) {
        mApplicationName = applicationName;
    }

    public Integer getIndex() {
        return mIndex;
    }

    public void setIndex(Integer index) {
        mIndex = index;
    }
}
