/*
 * Fills ICC payment details from a list of EMV TLV objects by delegating to shared extractors, and
 * picks the customer verification method in a fixed order of precedence. ICC information gets the
 * generic EMV fields first and then the card data, while the wrapper gets only the generic fields.
 * The only state is the fallback verification, which is SIGNATURE until
 * setDefaultCustomerVerification changes it.
 */
package io.mpos.accessories.vipa.util;

import io.mpos.accessories.vipa.obfuscated.IccDataExtractor;
import io.mpos.shared.helper.EmvHelper;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.GenericEmvExtractor;

import java.util.List;

public final class DefaultIccDetailsPopulator implements IccDetailsPopulator {
    private PaymentDetailsCustomerVerificationDetailed defaultCustomerVerification = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;

    @Override
    public void populateIccInformation(IccInformation info, List<TlvObject> tlvObjects) {
        GenericEmvExtractor.extractGenericDataToIccInformation(info, tlvObjects);
        IccDataExtractor.applyCardData(info, tlvObjects);
    }

    @Override
    public void populateIccWrapper(PaymentDetailsIccWrapper info, List<TlvObject> tlvObjects) {
        GenericEmvExtractor.extractGenericDataToIccWrapper(info, tlvObjects);
    }

    @Override
    public void populateDefaultDetails(DefaultPaymentDetails paymentDetails, List<TlvObject> tlvObjects) {
        // The terminal's transaction status TLV takes priority. For example, a status byte of 0x11
        // has bit 0x10 set and yields CUSTOMER_DEVICE even though the online PIN bit 0x01 is also
        // set.
        var customerVerification = CustomerVerificationParser.parse(tlvObjects);
        if (customerVerification != PaymentDetailsCustomerVerificationDetailed.UNKNOWN) {
            paymentDetails.setCustomerVerificationDetailed(customerVerification);
            return;
        }

        var detailedCustomerVerification = EmvHelper.getCustomerVerificationDetailedFromArqc(tlvObjects);
        if (detailedCustomerVerification != PaymentDetailsCustomerVerificationDetailed.UNKNOWN) {
            paymentDetails.setCustomerVerificationDetailed(detailedCustomerVerification);
            return;
        }

        // Reached only when neither the status TLV nor the ARQC data gives a known method.
        paymentDetails.setCustomerVerificationDetailed(defaultCustomerVerification);
    }

    public void setDefaultCustomerVerification(PaymentDetailsCustomerVerificationDetailed customerVerification) {
        defaultCustomerVerification = customerVerification;
    }
}
