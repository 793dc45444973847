/*
 * Typed view over the same data map that PaymentDetailsIccWrapper uses, under a magstripe.* key,
 * so the two wrappers never overwrite each other's entries.
 */
package io.mpos.shared.paymentdetails;

import java.util.Map;

/**
 * The swiped card's data in the payment details.
 */
public class PaymentDetailsMagstripeWrapper {

    private final DefaultPaymentDetails mPaymentDetails;
    private final Map<String, Object> mData;

    public PaymentDetailsMagstripeWrapper(DefaultPaymentDetails paymentDetails) {
        mPaymentDetails = paymentDetails;
        mData = paymentDetails.getWrappedData();
    }

    public MagstripeInformation getMagstripeInformation() {
        return (MagstripeInformation) mData.get("magstripe.information");
    }

    public void setMagstripeInformation(MagstripeInformation magstripeInformation) {
        mData.put("magstripe.information", magstripeInformation);
    }

    /**
     * The scheme's name, as VISA.
     */
    public String getSchemeName() {
        // Read from the details at each call, so it follows later scheme changes; details whose
        // scheme was never set give UNKNOWN.
        return mPaymentDetails.getScheme().name();
    }
}
