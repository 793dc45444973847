/*
 * Immutable PIN information: the status of a PIN entry and its number of digits, as the
 * PinInformation interface reports them.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;

public class DefaultPinInformation implements PinInformation {

    private final PinInformationStatus mStatus;
    private final int mPinDigits;

    public DefaultPinInformation(PinInformationStatus status, PinInformation.PinType pinType, int pinDigits) {
        // The PIN type is accepted but not stored; only the status and the digit count are kept.
        this(status, pinDigits);
    }

    public DefaultPinInformation(PinInformationStatus status, int pinDigits) {
        mStatus = status;
        mPinDigits = pinDigits;
    }

    @Override
    public PinInformationStatus getStatus() {
        return mStatus;
    }

    @Override
    public int getPinDigits() {
        return mPinDigits;
    }
}
