package io.mpos.accessories.vipa.util;

import io.mpos.accessories.vipa.obfuscated.ContactlessTransactionStatusResultTlv;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;

import java.util.List;

/**
 * {@link CustomerVerificationParser#parse} a given list of tlv to extract customer verification details to indicate
 * how the customer has finished the card reading process.
 */
public final class CustomerVerificationParser {

    /**
     * Returns what kind of customer verification was made on a payment, based on the transaction status tlv returned
     * by the terminal, or UNKNOWN if that tlv is missing.
     */
    public static PaymentDetailsCustomerVerificationDetailed parse(List<TlvObject> tlvObjects) {
        // Only the first status tag found is used. Without one, the result is UNKNOWN, not NONE.
        PrimitiveTlv transactionStatusTlvItem = TLVHelper.findFirstPrimitiveItemInArray(ContactlessTransactionStatusResultTlv.tagBytes, tlvObjects);
        if (transactionStatusTlvItem != null) {
            ContactlessTransactionStatusResultTlv transactionStatusResult = ContactlessTransactionStatusResultTlv.fromPrimitive(transactionStatusTlvItem);
            // The value must be at least four bytes long, or this read throws.
            byte state = transactionStatusResult.getValue()[3];
            // Bits are tested in priority order: 0x13 gives CUSTOMER_DEVICE, 0x03 gives ONLINE_PIN
            // and 0x02 gives SIGNATURE.
            if ((state & 0x10) == 0x10)
                return PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE;
            else if ((state & 1) == 1)
                return PaymentDetailsCustomerVerificationDetailed.ONLINE_PIN;
            else if ((state & 2) == 2)
                return PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
            else
                return PaymentDetailsCustomerVerificationDetailed.NONE;
        }

        return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
    }
}
