/*
 * States of an accessory; UNKNOWN is the only value defined here.
 */
package io.mpos.accessories;

public enum AccessoryState {
    UNKNOWN
}
