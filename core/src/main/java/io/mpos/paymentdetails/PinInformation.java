/*
 * PIN entry status and digit count; PinType: any, online or offline.
 */
package io.mpos.paymentdetails;

public interface PinInformation {

    PinInformationStatus getStatus();

    int getPinDigits();

    enum PinType {
        ANY,
        ONLINE,
        OFFLINE
    }
}
