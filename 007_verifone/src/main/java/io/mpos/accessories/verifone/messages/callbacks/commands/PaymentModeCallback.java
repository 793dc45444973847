/*
 * Reads a payment-mode callback (first bytes 0x91 and 0x01) from flat TLV items. Tag DF70 gives a
 * FlowStep from its first value byte, and tag DF6E sets the manual or the fallback flag.
 */
package io.mpos.accessories.verifone.messages.callbacks.commands;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.params.FlowStep;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;

public class PaymentModeCallback extends VerifoneResponse {

    private static final byte[] modeTag = { (byte) 0xDF, (byte) 0x70 };
    private static final byte[] flagTag = { (byte) 0xDF, (byte) 0x6E };

    private FlowStep mode;

    private boolean manual;
    private boolean fallback;

    public static boolean isValid(byte[] data) {
        return data[0] == ResponseCode.CALLBACK_COMMAND.getValue() &&
                data[1] == 0x01;
    }

    public PaymentModeCallback(byte[] data) {
        super(data);

        // Validation follows super(data), and a message shorter than two bytes throws
        // ArrayIndexOutOfBoundsException inside isValid rather than the IllegalArgumentException.
        if (!isValid(data))
            throw new IllegalArgumentException("Serialized form of response doesn't " +
                    "represent a Merchant Info Callback!");

        if (getPayload().length > 0)
            parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(getPayload()));
    }

    @Override
    protected void handlePrimitiveTlv(PrimitiveTlv tlv) {
        if (tlv.hasThisTag(modeTag))
            mode = FlowStep.fromCode(tlv.getValue()[0]);

        // A first byte of 0x00 sets manual and 0x03 sets fallback; any other value changes
        // neither. Flags are only ever set, so a repeated DF6E item cannot clear one already set.
        if (tlv.hasThisTag(flagTag)) {
            if (tlv.getValue()[0] == (byte)0x00) {
                manual = true;
            } else if (tlv.getValue()[0] == (byte)0x03) {
                fallback = true;
            }
        }
    }

    public boolean isManual() {
        return manual;
    }

    public boolean isFallback() {
        return fallback;
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.CALLBACK_COMMAND.equals(this.getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof PaymentModeCallback)) return false;

        PaymentModeCallback that = (PaymentModeCallback) o;
        // Equality uses the status only, ignoring mode and flags.
        return this.getStatus().equals(that.getStatus());
    }
}
