/*
 * Holds one read/write flag that records whether a card is currently present.
 */
package io.mpos.accessories.vipa;

public interface CardPresenceState {
    boolean isCardPresent();

    void setCardPresent(boolean enabled);
}
