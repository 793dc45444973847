/*
 * Wraps the contactless transaction type TLV and, while parsing it, works out which payment
 * details source was used from the lowest bit of the value's second byte. fromPrimitive is the
 * only factory; it stores the result in the source field, which getSource returns.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ContactlessTransactionType extends MappedBinaryTlv {

    /**
     * Information
     * Tag name: Contactless transaction type
     */
    public static int tagValue = 57136;
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tagValue);
    /**
     * Stays UNKNOWN unless fromPrimitive finds a two-byte value.
     */
    private PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;

    private ContactlessTransactionType(final byte[] value) {
        super(tagBytes, value);
    }

    public static ContactlessTransactionType fromPrimitive(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tagBytes));
        }

        PrimitiveTlv typeTlv = tlv;

        PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;
        // Only a two-byte value is inspected; a null value or any other length leaves the source
        // UNKNOWN. Example: value 0x00 0x03 masks to 1, giving NFC_ICC, while 0x00 0x02 masks to
        // 0, giving NFC_MAGSTRIPE.
        if (typeTlv.getValue() != null && typeTlv.getValue().length == 2) {
            // bit 0 of the second byte set -> ICC
            switch ((byte) (typeTlv.getValue()[1] & 0x01)) {
                case 0:
                    source = PaymentDetailsSource.NFC_MAGSTRIPE;
                    break;
                case 1:
                    source = PaymentDetailsSource.NFC_ICC;
                    break;
            }
        } else {
            source = PaymentDetailsSource.UNKNOWN;
        }

        ContactlessTransactionType type = new ContactlessTransactionType(tlv.getValue());
        type.source = source;

        return type;
    }

    public PaymentDetailsSource getSource() {
        return source;
    }

    @Override
    public String getDescription() {
        return "Contactless transaction type";
    }
}
