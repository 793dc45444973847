/*
 * Adapts the CardProcessingListener callbacks that a chain handler fires into calls on a
 * CardProcessingStartTransactionListener, adding the accessory as the first argument. Most
 * callbacks first remove the handler from the accessory and then forward. onTransactionCompleted
 * and canProceed forward without removing it. Each forward is skipped when the listener is null,
 * and the mapping follows the code, not the method names.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardProcessingListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultTransaction;

public class CardProcessingChainListener implements CardProcessingListener {

    private CardProcessingStartTransactionListener listener;
    private MiuraPaymentAccessory accessory;

    public CardProcessingChainListener(final CardProcessingStartTransactionListener listener,
                                       final MiuraPaymentAccessory accessory) {
        this.listener = listener;
        this.accessory = accessory;
    }

    @Override
    public void onCardRead(AbstractMiuraChainHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
        accessory.removeChainHandler(handler);
        if(listener != null) {
            listener.alternativeCard(accessory, transaction, cardType, magstripeInformation);
        }
    }

    @Override
    public void onProcessingStarted(AbstractMiuraChainHandler handler, DefaultTransaction transaction) {
        accessory.removeChainHandler(handler);
        if(listener != null) {
            listener.approved(accessory, transaction);
        }
    }

    @Override
    public void onTransactionCompleted(AbstractMiuraChainHandler handler, DefaultTransaction transaction) {
        if(listener != null) {
            listener.onlineAuthorization(accessory, transaction);
        }
    }

    @Override
    public boolean canProceed(AbstractMiuraChainHandler handler, DefaultTransaction transaction) {
        if(listener != null) {
            return listener.continueAfterIdentification(accessory, transaction);
        }
        return false;
    }

    @Override
    public void onCardReadStarted(AbstractMiuraChainHandler handler, DefaultTransaction transaction) {
        accessory.removeChainHandler(handler);
        if(listener != null) {
            listener.identified(accessory, transaction);
        }
    }

    @Override
    public void onCardReadFinished(AbstractMiuraChainHandler handler, DefaultTransaction transaction) {
        accessory.removeChainHandler(handler);
        if(listener != null) {
            listener.declined(accessory, transaction);
        }
    }

    @Override
    public void onCancelled(AbstractMiuraChainHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason cancelReason) {
        accessory.removeChainHandler(handler);
        if(listener != null) {
            listener.cancel(accessory, transaction, cancelReason);
        }
    }

    @Override
    public void onEmvError(AbstractMiuraChainHandler handler, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
        accessory.removeChainHandler(handler);
        if(listener != null) {
            listener.emvError(accessory, transaction, emvErrorType, fallbackStatus);
        }
    }

    @Override
    public void onError(AbstractMiuraChainHandler handler, DefaultTransaction transaction, MposError mposError) {
        accessory.removeChainHandler(handler);
        if(listener != null) {
            listener.failure(accessory, transaction, mposError);
        }
    }
}
