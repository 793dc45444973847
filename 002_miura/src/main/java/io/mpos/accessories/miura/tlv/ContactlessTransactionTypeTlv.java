/*
 * Wraps the two-byte contactless transaction type under tag 0xdf30 and decodes it once into a
 * PaymentDetailsSource. fromTlv parses the raw bytes, builds the TLV and then stores the parsed
 * source on it, which getSource returns from then on.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * The source (NFC_MAGSTRIPE|NFC_ICC) is determined parsing byte 2:
 * If bit 1 is set to 1, it's a ICC-transaction - otherwise it's NFC-magstripe.
 * (Byte 1 is unused.)
 */
public class ContactlessTransactionTypeTlv extends MappedBinaryTlv {
    public static int TAG_VALUE = 0xdf30;
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

    /**
     * Stays UNKNOWN on any instance made through the protected constructor rather than through
     * fromTlv, because only fromTlv calls setSource.
     */
    private PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;

    protected ContactlessTransactionTypeTlv(byte[] value) {
        super(TAG, value);
    }

    /**
     * The source is parsed from the incoming TLV before construction, so the stored value and the
     * stored source come from the same bytes.
     */
    public static ContactlessTransactionTypeTlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        PaymentDetailsSource source = parseSource(primitiveTlv);
        ContactlessTransactionTypeTlv tlv = new ContactlessTransactionTypeTlv(primitiveTlv.getValue());
        tlv.setSource(source);

        return tlv;
    }

    public PaymentDetailsSource getSource() {
        return source;
    }

    private void setSource(PaymentDetailsSource source) {
        this.source = source;
    }

    /**
     * Only the lowest bit of the second byte counts. For {0x00, 0x03}, 0x03 & 0x01 is 1, giving
     * NFC_ICC. For {0x12, 0x02}, the result is 0, giving NFC_MAGSTRIPE. The first byte is ignored,
     * and any length other than two gives UNKNOWN.
     */
    private static PaymentDetailsSource parseSource(PrimitiveTlv primitiveTlv) {
        PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;
        if (primitiveTlv.getValue() != null && primitiveTlv.getValue().length == 2) {
            // The mask leaves only 0 or 1, so the two switch cases cover every outcome of a
            // two-byte value.
            byte relevant = (byte)(primitiveTlv.getValue()[1] & 0x01);
            switch (relevant) {
                case 0x01:
                    source = PaymentDetailsSource.NFC_ICC;
                    break;
                case 0x00:
                    source = PaymentDetailsSource.NFC_MAGSTRIPE;
                    break;
            }
        } else {
            source = PaymentDetailsSource.UNKNOWN;
        }
        return source;
    }

    @Override
    public String getDescription() {
        return "Contactless transaction type";
    }


}
