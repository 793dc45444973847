/*
 * Maps the EMV CVM Results found in a card's TLV data to the SDK's detailed verification kinds,
 * for use in the payment details.
 */
package io.mpos.shared.helper;

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagCardholderVerificationMethodResults;

import java.util.List;

public final class EmvHelper {

    private EmvHelper() {
    }

    /**
     * How the cardholder was verified, from the CVM Results (9F34) in the card's data: the method (byte 1, without
     * its "apply next" bit) if the result (byte 3) is not "failed".
     */
    public static PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailedFromArqc(List<? extends TlvObject> iccData) {
        PrimitiveTlv cvmResults = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderVerificationMethodResults.TAG_BYTES, iccData);
        // A missing tag, a value that is not three bytes long, or a result byte of 0x01 each give
        // UNKNOWN; any other result byte, 0x00 included, goes on to the method code.
        if (cvmResults == null || cvmResults.getValue().length != 3 || cvmResults.getValue()[2] == 0x01) {
            return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        }
        // The mask keeps the low six bits, so 0x41 and 0x01 both give OFFLINE_PIN; for the value
        // {0x42, 0x03, 0x02}, 0x42 & 0x3F is 0x02, which gives ONLINE_PIN.
        switch (cvmResults.getValue()[0] & 0x3F) {
            case 0x01:
            case 0x04:
                return PaymentDetailsCustomerVerificationDetailed.OFFLINE_PIN;
            case 0x02:
                return PaymentDetailsCustomerVerificationDetailed.ONLINE_PIN;
            case 0x03:
            case 0x05:
                return PaymentDetailsCustomerVerificationDetailed.OFFLINE_PIN_AND_SIGNATURE;
            case 0x1E:
                return PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
            case 0x1F:
                return PaymentDetailsCustomerVerificationDetailed.NONE;
            default:
                return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        }
    }
}
