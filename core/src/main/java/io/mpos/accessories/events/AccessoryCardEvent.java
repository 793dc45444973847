/*
 * Kinds of card event at the accessory: inserted, removed, swiped, or unknown.
 */
package io.mpos.accessories.events;

public enum AccessoryCardEvent {
    UNKNOWN,
    INSERTED,
    REMOVED,
    SWIPED
}
