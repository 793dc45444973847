/*
 * Routes an error status word from the terminal to the flow listener: onFailure with an error
 * type, onEmvError with an EMV error type and fallback status, onCancelled with a reason, or no
 * callback at all. 6D00 and 6A88 are handled before the 0x9F family, and any other SW1 throws
 * IllegalArgumentException. Each call fires at most one callback, and four 9F codes fire none.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.helper.ByteHelper;

public final class VipaStatusWordHandler {

    /**
     * operation and transaction are passed unchanged to whichever listener callback is chosen.
     */
    public static void dispatchErrorForStatusWord(byte sw1, byte sw2, VipaCommandModule operation, DefaultTransaction transaction,
            TransactionFlowListener flowListener) {
        // Both 6D00 and 6A88 end as INTERNAL_INCONSISTENCY failures; other 6D or 6A words fall
        // through to the final throw.
        if (sw1 == (byte) 0x6D && sw2 == (byte) 0x00) {
            flowListener.onFailure(operation, transaction, new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY,
                    "Vipa message SW: " + ByteHelper.toHexString(sw1) + ByteHelper.toHexString(sw2)));
        } else if (sw1 == (byte) 0x6A && sw2 == (byte) 0x88) {
            flowListener.onFailure(operation, transaction, new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY,
                    "Vipa message SW: " + ByteHelper.toHexString(sw1) + ByteHelper.toHexString(sw2)));
        } else if (sw1 == (byte) 0x9F) {
            switch (sw2) {
                // These SW2 values become INTERNAL_INCONSISTENCY failures; here 9F11 is in this
                // group, whereas VipaStatusWordErrorMapper maps 9F11 to ACCESSORY_ERROR.
                case (byte) 0xFF:
                case (byte) 0x01:
                case (byte) 0x0f:
                case (byte) 0x10:
                case (byte) 0x11:
                case (byte) 0x22:
                case (byte) 0x24:
                case (byte) 0x26:
                case (byte) 0x27:
                case (byte) 0x2A:
                case (byte) 0x40:
                case (byte) 0x42:
                    flowListener.onFailure(operation, transaction, new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY,
                            "Vipa message SW: " + ByteHelper.toHexString(sw1) + ByteHelper.toHexString(sw2)));
                    break;
                // Reported as ACCESSORY_ERROR; 9F19 is in this group here, whereas
                // VipaStatusWordErrorMapper maps it to ACCESSORY_REQUIRES_UPDATE.
                case (byte) 0x0D:
                case (byte) 0x13:
                case (byte) 0x15:
                case (byte) 0x16:
                case (byte) 0x17:
                case (byte) 0x19:
                case (byte) 0x29:
                case (byte) 0x2E:
                case (byte) 0x2F:
                    flowListener.onFailure(operation, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR,
                            "Vipa message SW: " + ByteHelper.toHexString(sw1) + ByteHelper.toHexString(sw2)));
                    break;
                // The only code reported as ACCESSORY_REQUIRES_UPDATE here, with a message naming
                // an unconfigured currency.
                case (byte) 0x14:
                    flowListener.onFailure(operation, transaction, new DefaultMposError(ErrorType.ACCESSORY_REQUIRES_UPDATE,
                            "The currency you are trying to use is not configured for this terminal, Vipa message SW: "
                                    + ByteHelper.toHexString(sw1) + ByteHelper.toHexString(sw2)));
                    break;
                // Asks for a switch to chip or magstripe with fallback allowed.
                case (byte) 0x21:
                case (byte) 0x33:
                case (byte) 0x34:
                    flowListener.onEmvError(operation, transaction,
                            AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED,
                            AbstractCardProcessingModule.FallbackStatus.ALLOWED);
                    break;
                // Treated as a cancellation with reason CARD_REMOVED, not as a failure.
                case (byte) 0x23:
                    flowListener.onCancelled(operation, transaction, AbstractCardProcessingModule.CancelReason.CARD_REMOVED);
                    break;
                // A chip error for which fallback is not allowed.
                case (byte) 0x25:
                    flowListener.onEmvError(operation, transaction, AbstractCardProcessingModule.EmvErrorType.CARD_ICC_ERROR,
                            AbstractCardProcessingModule.FallbackStatus.NOT_ALLOWED);
                    break;
                // Card not supported, but fallback to another interface is allowed.
                case (byte) 0x28:
                    flowListener.onEmvError(operation, transaction, AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED,
                            AbstractCardProcessingModule.FallbackStatus.ALLOWED);
                    break;
                // The only codes reported as TRANSACTION_ERROR.
                case (byte) 0x2C:
                case (byte) 0x50:
                    flowListener.onFailure(operation, transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR,
                            "Vipa message SW: " + ByteHelper.toHexString(sw1) + ByteHelper.toHexString(sw2)));
                    break;
                // No callback fires for these codes, so the listener gets no signal from this
                // call.
                case (byte) 0x31:
                case (byte) 0x35:
                case (byte) 0x36:
                case (byte) 0x37:
                    // these status words are ignored
                    break;
                // Treated as a user cancellation rather than an error.
                case (byte) 0x41:
                case (byte) 0x43:
                case (byte) 0x45:
                    flowListener.onCancelled(operation, transaction, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
                    break;
                // Any 9F code not listed above is reported as ACCESSORY_ERROR.
                default:
                    flowListener.onFailure(operation, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR,
                            "Vipa message SW: " + ByteHelper.toHexString(sw1) + ByteHelper.toHexString(sw2)));
                    break;
            }
        } else {
            // Reached for every SW1 other than 0x9F once 6D00 and 6A88 have been handled.
            throw new IllegalArgumentException("An error message should have SW1 9F but had " + ByteHelper.toHexString(sw1));
        }
    }
}
