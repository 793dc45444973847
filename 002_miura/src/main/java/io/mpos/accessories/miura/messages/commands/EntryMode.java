/*
 * Card entry paths, from which TransactionCommand picks its instruction byte and tags.
 */
package io.mpos.accessories.miura.messages.commands;

public enum EntryMode {
    NFC,
    ICC;
}
