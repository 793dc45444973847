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
    UNION_PAY
}
