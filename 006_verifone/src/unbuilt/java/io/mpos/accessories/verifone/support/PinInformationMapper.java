/*
 * Turns device PIN callbacks into PinInformation values. One method handles the outcome of a PIN
 * check and the other handles progress during PIN entry.
 */
package io.mpos.accessories.verifone.support;

import io.mpos.accessories.verifone.callback.response.PinCallback;
import io.mpos.accessories.verifone.callback.response.ReaderStatusCallback;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.paymentdetails.DefaultPinInformation;

public final class PinInformationMapper {

    public static PinInformation fromPinCheck(ReaderStatusCallback readerStatusCallback) {
        // Approved is tested before declined, so approved wins if both are true.
        if (readerStatusCallback.isApproved()) {
            return new DefaultPinInformation(PinInformationStatus.INCORRECT, 0);
        } else if (readerStatusCallback.isDeclined()) {
            return new DefaultPinInformation(PinInformationStatus.LAST_TRY, 0);
        }

        // A callback that is neither approved nor declined yields null, so callers must handle a
        // missing result.
        return null;
    }

    public static PinInformation fromPinUpdate(PinCallback pinCallback) {
        // A callback equal to a freshly created PinCallback counts as the start of entry. This
        // test runs before the completion flag, so a start is never reported as completed or
        // updated.
        if (PinCallback.create().equals(pinCallback)) {
            return new DefaultPinInformation(PinInformationStatus.STARTED, pinCallback.getPinDigits());
        } else if (pinCallback.isPinEntryCompleted()) {
            return new DefaultPinInformation(PinInformationStatus.COMPLETED, pinCallback.getPinDigits());
        } else {
            return new DefaultPinInformation(PinInformationStatus.UPDATED, pinCallback.getPinDigits());
        }
    }

}
