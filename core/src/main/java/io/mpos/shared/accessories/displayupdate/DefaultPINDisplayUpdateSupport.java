/*
 * Pairs an accessory with its PIN information (status and digit count) for a PIN display update;
 * both references are final, set once in the constructor and returned unchanged, with no null
 * checks.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.Accessory;
import io.mpos.paymentdetails.PinInformation;

public class DefaultPINDisplayUpdateSupport {

    private final Accessory mAccessory;
    private final PinInformation mPinInformation;

    public DefaultPINDisplayUpdateSupport(Accessory accessory, PinInformation pinInformation) {
        mAccessory = accessory;
        mPinInformation = pinInformation;
    }

    public Accessory getAccessory() {
        return mAccessory;
    }

    public PinInformation getPinInformation() {
        return mPinInformation;
    }
}
