package io.mpos.paymentdetails;

public interface PinInformation {

    PinInformationStatus getStatus();

    int getPinDigits();

    enum PinType {
        ONLINE,
        OFFLINE
    }
}
