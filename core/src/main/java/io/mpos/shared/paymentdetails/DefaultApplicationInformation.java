package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.specs.helper.ByteHelper;

/**
 * An application of the card, with its place in the list that the accessory offered.
 */
public class DefaultApplicationInformation extends ApplicationInformation {

    private final Integer mIndex;

    public DefaultApplicationInformation(Integer index, String applicationName, String applicationIdentifier) {
        super(ByteHelper.fromHexString(applicationIdentifier), applicationName);
        mIndex = index;
    }

    public Integer getIndex() {
        return mIndex;
    }
}
