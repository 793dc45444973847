/*
 * Callbacks that follow a transaction through a chain: start, finish, approval, end, cancellation
 * with a reason, EMV errors with a fallback status, and general errors. Every callback receives
 * the chain and the DefaultTransaction.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.transactions.DefaultTransaction;

public interface CardProcessingListener {
    void onTransactionStarted(AbstractMiuraChainHandler chain, DefaultTransaction transaction);
    void onTransactionFinished(AbstractMiuraChainHandler chain, DefaultTransaction transaction);
    /**
     * The only callback that returns a value, so the chain gets a yes or no back from the listener
     * for the transaction.
     */
    boolean confirmTransaction(AbstractMiuraChainHandler chain, DefaultTransaction transaction);
    void onTransactionApproved(AbstractMiuraChainHandler chain, DefaultTransaction transaction);
    void onTransactionEnded(AbstractMiuraChainHandler chain, DefaultTransaction transaction);
    void onTransactionCancelled(AbstractMiuraChainHandler chain, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason cancelReason);
    void onEmvError(AbstractMiuraChainHandler chain, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus);
    void onTransactionError(AbstractMiuraChainHandler chain, DefaultTransaction transaction, MposError mposError);
}
