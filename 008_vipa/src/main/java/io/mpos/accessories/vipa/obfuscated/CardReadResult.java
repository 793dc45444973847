/*
 * Outcome of a card read, built only through three factories. empty means no card, error means a
 * failed magstripe read, and of means a detected card with its type and optional magstripe data.
 * Card type and magstripe information remain null for empty and error.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;

public final class CardReadResult {
    private boolean error;
    private boolean cardPresent;
    private AbstractCardProcessingModule.CardType cardType;
    private MagstripeInformation magstripeInformation;

    /**
     * Used by empty and error. cardPresent is false for both, and only the error flag differs
     * between them.
     */
    private CardReadResult(boolean p, boolean e) {
        this.cardPresent = false;
        this.error = e;
    }

    /**
     * Every result made here has cardPresent true and error false.
     */
    private CardReadResult(AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
        this.cardPresent = true;
        this.error = false;
        this.cardType = cardType;
        this.magstripeInformation = magstripeInformation;
    }

    public static CardReadResult empty() {
        return new CardReadResult(false, false);
    }

    public static CardReadResult error() {
        return new CardReadResult(false, true);
    }

    public static CardReadResult of(AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
        return new CardReadResult(cardType, magstripeInformation);
    }

    public final boolean isError() {
        return this.error;
    }

    public final boolean isCardPresent() {
        return this.cardPresent;
    }

    public final AbstractCardProcessingModule.CardType getCardType() {
        return this.cardType;
    }

    public final MagstripeInformation getMagstripeInformation() {
        return this.magstripeInformation;
    }
}
