/*
 * Where the card data came from, with checks for contactless and magstripe.
 */
package io.mpos.paymentdetails;

public enum PaymentDetailsSource {
    UNKNOWN,
    MAGNETIC_STRIPE,
    MAGNETIC_STRIPE_FALLBACK,
    ICC,
    NFC_ICC,
    NFC_MAGSTRIPE;

    public boolean isNfc() {
        return this == NFC_ICC || this == NFC_MAGSTRIPE;
    }

    /**
     * NFC_MAGSTRIPE counts as both NFC and magstripe; ICC and UNKNOWN as neither.
     */
    public boolean isMagstripe() {
        return this == MAGNETIC_STRIPE || this == MAGNETIC_STRIPE_FALLBACK || this == NFC_MAGSTRIPE;
    }
}
