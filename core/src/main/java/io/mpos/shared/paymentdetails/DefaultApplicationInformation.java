package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.specs.helper.ByteHelper;

/**
 * An application that the card offers, filled in as the accessory reads it: its identifier (hex), its name, and its
 * index in the accessory's list, by which the accessory is told the one chosen.
 */
public class DefaultApplicationInformation extends ApplicationInformation {

    private String mApplicationIdentifier;
    private String mApplicationName;
    private int mIndex;

    public DefaultApplicationInformation() {
        super(null, null);
    }

    @Override
    public byte[] getApplicationIdentifier() {
        return mApplicationIdentifier == null ? null : ByteHelper.fromHexString(mApplicationIdentifier);
    }

    public void setApplicationIdentifier(String applicationIdentifier) {
        mApplicationIdentifier = applicationIdentifier;
    }

    @Override
    public String getApplicationName() {
        return mApplicationName;
    }

    public void setApplicationName(String applicationName) {
        mApplicationName = applicationName;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }
}
