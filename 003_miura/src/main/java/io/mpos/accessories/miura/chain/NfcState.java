/*
 * States for deciding whether a read stays contactless or switches to another interface.
 */
package io.mpos.accessories.miura.chain;

enum NfcState {
    UNKNOWN,
    NFC,
    ALTERNATIVE_CARD,
    ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED
}
