/*
 * Wraps tag 9F6C from a parsed PrimitiveTlv and turns its flag bits into one
 * PaymentDetailsCustomerVerificationDetailed value. The checks run in a fixed order, and the first
 * set bit decides the result.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;

public final class TagVisaCardTransactionQualifiers extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F6C);

    private TagVisaCardTransactionQualifiers(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagVisaCardTransactionQualifiers wrap(PrimitiveTlv tlv) {
        // The value of the checked tlv is kept under TAG_BYTES for getCvm to read.
        return new TagVisaCardTransactionQualifiers(requireTag(tlv, TAG_BYTES).getValue());
    }

    /**
     * The verification that the card asks for or reports: the consumer device CVM performed (byte 2 bit 8), online
     * PIN required (byte 1 bit 8), signature required (byte 1 bit 7), else none.
     */
    public PaymentDetailsCustomerVerificationDetailed getCvm() {
        // The value is read once. The length guards let a short value fall through to NONE instead
        // of throwing.
        byte[] value = getValue();
        // Byte 2 is tested first, so 80 80 gives CUSTOMER_DEVICE even though byte 1 asks for
        // online PIN. A one-byte value skips this test.
        if (value.length > 1 && (value[1] & 0x80) != 0) {
            return PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE;
        } else if (value.length > 0 && (value[0] & 0x80) != 0) {
            // Reached only if byte 2 bit 8 is clear; C0 00 gives ONLINE_PIN because bit 8 is
            // tested before bit 7.
            return PaymentDetailsCustomerVerificationDetailed.ONLINE_PIN;
        } else if (value.length > 0 && (value[0] & 0x40) != 0) {
            // Only bit 7 of byte 1 is set here, as in 40 00.
            return PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        }
        // An empty value, or one with none of the three bits set such as 00 00, ends up here.
        return PaymentDetailsCustomerVerificationDetailed.NONE;
    }

    @Override
    public String getDescription() {
        return "Card Transaction Qualifiers (CTQ) - Visa";
    }
}
