package io.mpos.accessories;

/**
 * The kind of link to the accessory.
 */
public enum AccessoryConnectionType {
    UNKNOWN,
    TCP
}
