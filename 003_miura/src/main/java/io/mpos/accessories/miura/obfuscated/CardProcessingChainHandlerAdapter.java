/*
 * Turns chain handler callbacks into calls on a card processing start listener, and passes the
 * accessory it was built with to each of them. Each callback that receives a handler first
 * detaches that handler from the accessory and only then notifies the listener. The listener
 * therefore runs after the accessory has already dropped the handler. A missing listener never
 * skips the detach; the event is simply not forwarded.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.NfcTransactionHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

/* Forwards chain handler results to the card processing listener and detaches the finished handler. */
public final class CardProcessingChainHandlerAdapter implements TransactionListener {
    /**
     * Used by every callback, both to remove handlers and as the first listener argument; it is
     * not null-checked, so the detaching callbacks need it non-null.
     */
    private MiuraPaymentAccessory accessory;
    /**
     * May be null. Each callback then still detaches its handler but notifies nobody.
     */
    private CardProcessingStartTransactionListener listener;

    public CardProcessingChainHandlerAdapter(CardProcessingStartTransactionListener listener, MiuraPaymentAccessory accessory) {
        this.listener = listener;
        this.accessory = accessory;
    }

    @Override
    public final void onCardRead(NfcTransactionHandler transactionHandler, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
        this.accessory.removeChainHandler(transactionHandler);
        if (this.listener != null) {
            this.listener.alternativeCard(this.accessory, transaction, cardType, magstripeInformation, false);
        }
    }

    @Override
    public final void onTransactionStarted(MiuraTransactionChainHandler handler, DefaultTransaction transaction) {
        this.accessory.removeChainHandler(handler);
        if (this.listener != null) {
            this.listener.approved(this.accessory, transaction);
        }
    }

    @Override
    public final void onTransactionFinished(DefaultTransaction transaction) {
        if (this.listener != null) {
            this.listener.onlineAuthorization(this.accessory, transaction);
        }
    }

    @Override
    public final boolean isCancellable(DefaultTransaction transaction) {
        // The answer comes from continueAfterIdentification. With no listener, the transaction
        // counts as not cancellable.
        return this.listener != null ? this.listener.continueAfterIdentification(this.accessory, transaction) : false;
    }

    @Override
    public final void onCardRemovalRequested(MiuraTransactionChainHandler handler, DefaultTransaction transaction) {
        this.accessory.removeChainHandler(handler);
        if (this.listener != null) {
            this.listener.identified(this.accessory, transaction);
        }
    }

    @Override
    public final void onTransactionAborted(MiuraTransactionChainHandler handler, DefaultTransaction transaction) {
        this.accessory.removeChainHandler(handler);
        if (this.listener != null) {
            this.listener.declined(this.accessory, transaction);
        }
    }

    @Override
    public final void onTransactionCancelled(MiuraTransactionChainHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason cancelReason) {
        this.accessory.removeChainHandler(handler);
        if (this.listener != null) {
            this.listener.cancel(this.accessory, transaction, cancelReason);
        }
    }

    @Override
    public final void onEmvError(MiuraTransactionChainHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
        this.accessory.removeChainHandler(handler);
        if (this.listener != null) {
            this.listener.emvError(this.accessory, transaction, emvErrorType, fallbackStatus);
        }
    }

    @Override
    public final void onTransactionError(MiuraTransactionChainHandler handler, DefaultTransaction transaction, MposError mposError) {
        this.accessory.removeChainHandler(handler);
        if (this.listener != null) {
            this.listener.failure(this.accessory, transaction, mposError);
        }
    }
}
