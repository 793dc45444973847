/*
 * Converts Verifone payment-mode and PIN-entry callbacks into shared PinInformation values that
 * carry a status and a digit count.
 */
package io.mpos.accessories.verifone.utils;

import io.mpos.accessories.verifone.messages.callbacks.commands.PaymentModeCallback;
import io.mpos.accessories.verifone.messages.callbacks.commands.PinCallback;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.paymentdetails.DefaultPinInformation;

public final class PinInformationMapper
{
    public static PinInformation pinInformationFromResult(PaymentModeCallback paymentModeCallback)
    {
        // Manual is tested first, so a callback that is both manual and fallback yields INCORRECT,
        // and one that is neither yields null.
        if (paymentModeCallback.isManual())
        {
            return new DefaultPinInformation(PinInformationStatus.INCORRECT, 0);
        }
        if (paymentModeCallback.isFallback())
        {
            return new DefaultPinInformation(PinInformationStatus.LAST_TRY, 0);
        }
        return null;
    }

    public static PinInformation pinInformationFromUpdate(PinCallback pinCallback)
    {
        // A callback equal to a freshly created PinCallback counts as STARTED. This check runs
        // before the completion check, so such a callback never reports COMPLETED; every other
        // callback reports COMPLETED or UPDATED.
        if (PinCallback.create().equals(pinCallback))
        {
            return new DefaultPinInformation(PinInformationStatus.STARTED, pinCallback.getDigitCount());
        }

        if (pinCallback.isPinEntryCompleted())
        {
            return new DefaultPinInformation(PinInformationStatus.COMPLETED, pinCallback.getDigitCount());
        }

        return new DefaultPinInformation(PinInformationStatus.UPDATED, pinCallback.getDigitCount());
    }
}
