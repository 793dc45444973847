/*
 * Converts a status word whose SW1 is 0x9F into an MposError whose message is "Vipa message SW: "
 * followed by both bytes in hex. Any other SW1 throws IllegalArgumentException, so callers must
 * check SW1 before calling.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

public final class VipaStatusWordErrorMapper {

    /**
     * 9F19 maps to ACCESSORY_REQUIRES_UPDATE, the seven listed codes map to ACCESSORY_ERROR, and
     * every other SW2 maps to INTERNAL_INCONSISTENCY; for example 9F20 gives
     * INTERNAL_INCONSISTENCY.
     */
    public static MposError mapStatusWordToError(byte sw1, byte sw2) {
        if (sw1 == (byte) 0x9F) {
            switch (sw2) {
                case (byte) 0x11:
                case (byte) 0x15:
                case (byte) 0x16:
                case (byte) 0x17:
                case (byte) 0x13:
                case (byte) 0x12:
                case (byte) 0x0E:
                    /*
                     * These are mapped to a generic accessory error.
                     */
                    return new DefaultMposError(ErrorType.ACCESSORY_ERROR,
                            "Vipa message SW: " + ByteHelper.toHexString(sw1) + ByteHelper.toHexString(sw2));
                case (byte) 0x19:
                    return new DefaultMposError(ErrorType.ACCESSORY_REQUIRES_UPDATE,
                            "Vipa message SW: " + ByteHelper.toHexString(sw1) + ByteHelper.toHexString(sw2));
                default:
                    return new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY,
                            "Vipa message SW: " + ByteHelper.toHexString(sw1) + ByteHelper.toHexString(sw2));
            }
        } else {
            throw new IllegalArgumentException("An error message should have SW1 9F but had " + ByteHelper.toHexString(sw1));
        }
    }
}
