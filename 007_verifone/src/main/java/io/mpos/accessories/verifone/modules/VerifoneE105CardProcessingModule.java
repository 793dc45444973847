/*
 * Drives card processing on a Verifone E105 accessory. Each request builds an executor or handler
 * bound to the accessory and the caller's listener, then starts it with send(). The module keeps
 * the listener from the latest startTransaction and reuses it when online authorization continues,
 * so startTransaction has to run first in a transaction. App selection and online authorization
 * report success to their own listeners as soon as send() returns. The other operations hand their
 * listener to the executor instead.
 */
package io.mpos.accessories.verifone.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.AbortTransactionHandler;
import io.mpos.accessories.verifone.handlers.executors.ApplicationInfoExecutor;
import io.mpos.accessories.verifone.handlers.executors.DetectCardExecutor;
import io.mpos.accessories.verifone.handlers.executors.OnlineTransactionChainExecutor;
import io.mpos.accessories.verifone.handlers.executors.PinRequestExecutor;
import io.mpos.accessories.verifone.handlers.executors.RemoveCardExecutor;
import io.mpos.accessories.verifone.handlers.executors.StartTransactionChainExecutor;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;
import io.mpos.shared.transactions.DefaultTransaction;

public class VerifoneE105CardProcessingModule extends AbstractCardProcessingModule {

    /**
     * Set by startTransaction and handed to the online-authorization chain; null until the first
     * startTransaction call.
     */
    private CardProcessingStartTransactionListener startTransactionListener;
    /**
     * Starts as a fresh DefaultApplicationInformation and is replaced by each
     * continueTransactionWithAppSelection call.
     */
    private ApplicationInformation applicationInformation = new DefaultApplicationInformation();
    private StartTransactionChainExecutor startTransactionChainExecutor;

    /**
     * Casts on every call, so a module built with any other PaymentAccessory type fails with
     * ClassCastException at its first operation rather than in the constructor.
     */
    private VerifoneE105PaymentAccessory getAccessory() {
        return (VerifoneE105PaymentAccessory) mAccessory;
    }

    public VerifoneE105CardProcessingModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void detectCard(CardProcessingDetectCardListener cardProcessingDetectCardListener) {
        new DetectCardExecutor(getAccessory(), cardProcessingDetectCardListener).send();
    }

    @Override
    public void detectCardRemoval(CardProcessingRemoveCardListener cardProcessingRemoveCardListener) {
        new RemoveCardExecutor(getAccessory(), cardProcessingRemoveCardListener).send();
    }

    @Override
    public void requestPIN(DefaultTransaction transaction, CardProcessingRequestPINListener cardProcessingRequestPINListener) {
        new PinRequestExecutor((VerifoneE105PaymentAccessory)mAccessory, transaction, cardProcessingRequestPINListener).send();
    }

    @Override
    public void startTransaction(final DefaultTransaction transaction, CardProcessingStartTransactionListener cardProcessingStartTransactionListener, Integer version) {
        startTransactionListener = cardProcessingStartTransactionListener;
        // Each call replaces the previous chain executor, and the version argument is passed
        // through unchanged.
        startTransactionChainExecutor = new StartTransactionChainExecutor(getAccessory(), cardProcessingStartTransactionListener, transaction, version);
        startTransactionChainExecutor.send();
    }

    @Override
    public void continueTransactionWithAppSelection(final DefaultTransaction transaction, ApplicationInformation applicationInformation, final GenericOperationSuccessFailureListener genericOperationSuccessFailureListener) {
        this.applicationInformation = applicationInformation;

        new ApplicationInfoExecutor(getAccessory(), applicationInformation).send();
        // This listener is not given to the executor, so success is reported as soon as send()
        // returns, whatever the accessory answers later.
        genericOperationSuccessFailureListener.onOperationSuccess(mAccessory, transaction);
    }

    @Override
    public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction, CardProcessingContinueTransactionListener cardProcessingContinueTransactionListener) {
        // Uses the listener stored by startTransaction, not the one passed here; the passed
        // listener only gets the immediate success on the next line.
        new OnlineTransactionChainExecutor(getAccessory(), startTransactionListener, transaction).send();
        cardProcessingContinueTransactionListener.success(mAccessory, transaction);
    }

    @Override
    public void abortTransaction(final DefaultTransaction defaultTransaction, final CardProcessingAbortTransactionListener cardProcessingAbortTransactionListener) {
        new AbortTransactionHandler(getAccessory(), cardProcessingAbortTransactionListener, defaultTransaction).send();
    }

    /**
     * Replaces the stored chain executor; the next startTransaction overwrites it again.
     */
    public void setStartTransactionChainExecutor(StartTransactionChainExecutor startTransactionChainExecutor){
        this.startTransactionChainExecutor = startTransactionChainExecutor;
    }
}
