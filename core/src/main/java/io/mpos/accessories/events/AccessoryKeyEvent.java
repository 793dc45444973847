/*
 * Kinds of accessory key press: OK, cancel, back, numeric, or unknown.
 */
package io.mpos.accessories.events;

public enum AccessoryKeyEvent {
    UNKNOWN,
    OK,
    CANCEL,
    BACK,
    NUMERIC
}
