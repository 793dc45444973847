package io.mpos.accessories.vipa.util;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.specs.bertlv.TlvObject;

import java.util.List;

/**
 * Implementations fill the passed objects in place and return nothing.
 */
public interface IccDetailsPopulator {
    /**
     * Given an emv-tlv, populate information about the ICC Data.
     */
    void populateIccInformation(IccInformation emvInfo, List<TlvObject> emvData);

    /**
     * Given an emv-tlv, places it into the correct locations of a given {@link PaymentDetailsIccWrapper}.
     */
    void populateIccWrapper(PaymentDetailsIccWrapper info, List<TlvObject> emvData);

    /**
     * Sets the customer verification on the PaymentDetails:
     *   - from the transaction status TlvObject, if present
     *   - otherwise from the ARQC data, if it is known there
     *   - otherwise the default customer verification
     */
    void populateDefaultDetails(DefaultPaymentDetails paymentDetails, List<TlvObject> emvData);
}
