/*
 * Reads the number entered on the accessory, or handles a non-success status in one of three ways:
 * cancelled, an error to report, or an exception for anything unrecognised. Callers should check
 * getCancelled and getError before using getValue, which stays null in those cases.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.NumericDataTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateTlv;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;

public class MiuraResponseGetNumeric extends MiuraResponse {

    private String value;
    private MposError error;
    private boolean cancelled = false;

    private MiuraResponseGetNumeric(MiuraResponse wrap) {
        super(wrap);
        // Only an SW code of 0x10 is parsed. validate is skipped for every other status, so the
        // tag check applies to successful responses alone.
        if (wrap.getSWCode() != 0x10) {
            if (wrap.getSw1() == (byte) 0x9f && wrap.getSw2() == (byte) 0x41) {
                //Aborted/cancelled by the user
                cancelled = true;
                return;
            }
            // sw1 0x9f with sw2 0x0D sets ACCESSORY_REQUIRES_UPDATE and returns, leaving cancelled
            // false and value null.
            if (wrap.getSw1() == (byte) 0x9f && wrap.getSw2() == (byte) 0x0D) {
                error = new DefaultMposError(ErrorType.ACCESSORY_REQUIRES_UPDATE);
                return;
            }
            if (wrap.getSw1() == (byte) 0x9f && wrap.getSw2() == (byte) 0x14) {
                error = new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY);
                return;
            } else {
                // Passing this gives the exception the whole response for its toString.
                throw new MiuraResponseException(this, "Unknown error");
            }
        }
        validate();
        this.value = NumericDataTlv.fromTlv(getTlv(NumericDataTlv.tag)).getValueAsString();
    }

    public static MiuraResponseGetNumeric wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseGetNumeric(miuraResponse);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{ResponseTemplateTlv.tag, NumericDataTlv.tag};
    }

    public final boolean getCancelled() {
        return cancelled;
    }

    public final MposError getError() {
        return this.error;
    }

    public final String getValue() {
        return value;
    }
}
