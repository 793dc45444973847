/*
 * The states of an accessory's connection, including a link still being configured.
 */
package io.mpos.accessories;

public enum AccessoryConnectionState {
    DISCONNECTED,
    CONNECTED,
    CONNECTED_BUT_UNAVAILABLE,
    CONFIGURING_COMMUNICATION_LINK,
    UNKNOWN
}
