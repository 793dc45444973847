package io.mpos.paymentdetails;

public interface PinInformation {

    /**
     * The kind of PIN asked for.
     */
    enum PinType {
        ANY,
        ONLINE,
        OFFLINE
    }

    PinInformationStatus getStatus();

    int getPinDigits();
}
