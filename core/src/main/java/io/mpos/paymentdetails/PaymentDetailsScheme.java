/*
 * Card schemes of a payment, with family checks over them.
 */
package io.mpos.paymentdetails;

public enum PaymentDetailsScheme {
    UNKNOWN,
    VISA,
    MASTERCARD,
    MAESTRO,
    AMERICAN_EXPRESS,
    DINERS,
    DISCOVER,
    JCB,
    UNION_PAY,
    INTERAC;

    public boolean isVisaFamily() {
        return this == VISA;
    }

    public boolean isUnionPayFamily() {
        return this == UNION_PAY;
    }

    /**
     * DINERS counts in the Discover family; the Visa and UnionPay checks each match one scheme
     * only.
     */
    public boolean isDiscoverFamily() {
        return this == DISCOVER || this == DINERS;
    }
}
