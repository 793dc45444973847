package io.mpos.accessories;

public enum AccessoryConnectionState {
    DISCONNECTED,
    CONNECTED
}
