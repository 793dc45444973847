/*
 * Stages of a PIN entry, from start through retries to completion.
 */
package io.mpos.paymentdetails;

public enum PinInformationStatus {
    STARTED,
    UPDATED,
    INCORRECT,
    LAST_TRY,
    COMPLETED
}
