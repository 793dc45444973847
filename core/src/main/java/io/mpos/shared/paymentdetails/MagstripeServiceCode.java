package io.mpos.shared.paymentdetails;

/**
 * The three digits of a magnetic stripe's service code (interchange and technology, authorisation, PIN).
 */
public class MagstripeServiceCode {

    private final String mServiceCode;

    public MagstripeServiceCode(String serviceCode) {
        mServiceCode = serviceCode;
    }

    public String getServiceCode() {
        return mServiceCode;
    }
}
