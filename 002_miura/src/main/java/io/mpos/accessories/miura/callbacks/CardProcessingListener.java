/*
 * Callback contract for a Miura card-processing chain handler. Every method receives the handler
 * that raised it and the transaction it is working on. The other arguments carry the event detail,
 * such as a cancel reason, the card type with magstripe data, an EMV error with its fallback
 * status, or an error.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

public interface CardProcessingListener {

    void onProcessingStarted(AbstractMiuraChainHandler handler, DefaultTransaction transaction);

    void onTransactionCompleted(AbstractMiuraChainHandler handler, DefaultTransaction transaction);

    /**
     * This is the only method here that returns a value, so the handler gets an answer back from
     * the listener instead of just notifying it.
     */
    boolean canProceed(AbstractMiuraChainHandler handler, DefaultTransaction transaction);

    void onCardReadStarted(AbstractMiuraChainHandler handler, DefaultTransaction transaction);

    void onCardReadFinished(AbstractMiuraChainHandler handler, DefaultTransaction transaction);

    void onCancelled(AbstractMiuraChainHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason cancelReason);

    void onCardRead(AbstractMiuraChainHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation information);

    void onEmvError(AbstractMiuraChainHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType errorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus);

    void onError(AbstractMiuraChainHandler handler, DefaultTransaction transaction, MposError error);
}
