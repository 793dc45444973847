/*
 * Receives the events of one transaction's card-processing run on the reader: its start, the
 * reader becoming ready, requests for card data or a PIN, cancellation, EMV errors, magstripe data
 * read and general errors. Most events pass the chain handler that raised them, so the receiver
 * can act on that handler directly. isFallbackAllowed is the only method that returns a value, and
 * it lets the receiver decide whether fallback is permitted for the transaction.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

public interface CardProcessingCallback {
    void onTransactionStarted(DefaultTransaction transaction);

    boolean isFallbackAllowed(DefaultTransaction transaction);

    void onReaderReady(AbstractMiuraHandler chainHandler, DefaultTransaction transaction);

    void onCardDataRequested(AbstractMiuraHandler chainHandler, DefaultTransaction transaction);

    void onPinRequested(AbstractMiuraHandler chainHandler, DefaultTransaction transaction);

    void onCancelled(AbstractMiuraHandler chainHandler, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason reason);

    void onEmvError(AbstractMiuraHandler chainHandler, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType errorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus);

    void onMagstripeDataRead(AbstractMiuraHandler chainHandler, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);

    void onError(AbstractMiuraHandler chainHandler, DefaultTransaction transaction, MposError error);
}
