/*
 * Interaction events: PIN entry steps and the application selection screen.
 */
package io.mpos.shared.accessories.events;

public enum AccessoryInteractionUpdateEvent {
    UNKNOWN,
    PIN_DIGITS_CHANGED,
    PIN_OK,
    PIN_INCORRECT,
    PIN_LAST_TRY,
    PIN_ENTRY_ERROR,
    PIN_ENTRY_COMPLETED,
    APP_SELECTION_SCREEN
}
