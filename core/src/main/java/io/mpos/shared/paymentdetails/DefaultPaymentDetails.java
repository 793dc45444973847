package io.mpos.shared.paymentdetails;

import java.util.List;
import java.util.ArrayList;
import io.mpos.paymentdetails.PaymentDetails;

import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;

import java.util.HashMap;
import java.util.Map;

/**
 * The card's side of a transaction: where the data came from, the scheme, how the cardholder was verified, and the
 * source-specific data that {@link PaymentDetailsIccWrapper} and {@link PaymentDetailsMagstripeWrapper} keep in it.
 */
public class DefaultPaymentDetails implements PaymentDetails {

    private PaymentDetailsSource mSource = PaymentDetailsSource.UNKNOWN;
    private PaymentDetailsScheme mScheme = PaymentDetailsScheme.UNKNOWN;
    private PaymentDetailsCustomerVerification mCustomerVerification = PaymentDetailsCustomerVerification.UNKNOWN;
    private PaymentDetailsCustomerVerificationDetailed mCustomerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
    private boolean mForceZeroCvmLimit;
    private final Map<String, Object> mWrappedData = new HashMap<>();

    @Override
    public PaymentDetailsSource getSource() {
        return mSource;
    }

    public void setSource(PaymentDetailsSource source) {
        mSource = source;
    }

    public PaymentDetailsScheme getScheme() {
        return mScheme;
    }

    public void setScheme(PaymentDetailsScheme scheme) {
        mScheme = scheme;
    }

    public PaymentDetailsCustomerVerification getCustomerVerification() {
        return mCustomerVerification;
    }

    public void setCustomerVerification(PaymentDetailsCustomerVerification customerVerification) {
        mCustomerVerification = customerVerification;
    }

    public PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailed() {
        return mCustomerVerificationDetailed;
    }

    /**
     * Sets the detailed verification and the plain one that it implies (the online or offline PIN: PIN; the offline
     * PIN and a signature: PIN_AND_SIGNATURE; a signature; none); an unknown one, or the cardholder's device, leaves it.
     */
    public void setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed) {
        mCustomerVerificationDetailed = customerVerificationDetailed;
        switch (customerVerificationDetailed) {
            case ONLINE_PIN:
            case OFFLINE_PIN:
                mCustomerVerification = PaymentDetailsCustomerVerification.PIN;
                break;
            case OFFLINE_PIN_AND_SIGNATURE:
                mCustomerVerification = PaymentDetailsCustomerVerification.PIN_AND_SIGNATURE;
                break;
            case SIGNATURE:
                mCustomerVerification = PaymentDetailsCustomerVerification.SIGNATURE;
                break;
            case NONE:
                mCustomerVerification = PaymentDetailsCustomerVerification.NONE;
                break;
            default:
                break;
        }
    }

    /**
     * Whether the accessory is to treat the contactless CVM limit as zero (always ask for verification).
     */
    public boolean getForceZeroCvmLimit() {
        return mForceZeroCvmLimit;
    }

    public void setForceZeroCvmLimit(boolean forceZeroCvmLimit) {
        mForceZeroCvmLimit = forceZeroCvmLimit;
    }

    Map<String, Object> getWrappedData() {
        return mWrappedData;
    }

    private final List<BypassedVerificationMethod> mBypassedVerificationMethods = new ArrayList<>();

    public List<BypassedVerificationMethod> getBypassedVerificationMethods() {
        return mBypassedVerificationMethods;
    }

    public void addBypassedVerificationMethods(List<BypassedVerificationMethod> methods) {
        for (BypassedVerificationMethod method : methods) {
            if (!mBypassedVerificationMethods.contains(method)) {
                mBypassedVerificationMethods.add(method);
            }
        }
    }
}
