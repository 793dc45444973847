/*
 * The states a printer component reports through getState().
 */
package io.mpos.accessories.components.printer;

public enum PrinterAccessoryComponentState {
    UNKNOWN,
    NORMAL,
    BUSY
}
