/*
 * Connects the shared card-processing module contract to a Verifone E105 accessory by creating a
 * step, handler or chain-executor object for each request and running it right away. Each object
 * gets the base class's accessory cast to VerifoneE105PaymentAccessory, along with the caller's
 * listener or transaction. The only state kept between calls is the start-transaction listener,
 * the start executor and the last selected application. Because
 * continueTransactionWithOnlineAuthorization reuses the listener that startTransaction stored,
 * startTransaction (or setOriginalStartTransactionListener) has to run before an online
 * continuation.
 */
package io.mpos.accessories.verifone.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.AbortTransactionHandler;
import io.mpos.accessories.verifone.flows.steps.CardProcessingStartOnlineTransactionChainExecutor;
import io.mpos.accessories.verifone.flows.steps.CardProcessingStartTransactionChainExecutor;
import io.mpos.accessories.verifone.flows.steps.DetectCardStep;
import io.mpos.accessories.verifone.flows.steps.PinStep;
import io.mpos.accessories.verifone.flows.steps.RemoveCardStep;
import io.mpos.accessories.verifone.flows.steps.SelectApplicationStep;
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

import java.util.EnumSet;

public class VerifoneE105CardProcessingModule extends AbstractCardProcessingModule {

        /**
         * Holds the application most recently passed to continueTransactionWithAppSelection. It
         * starts as a new DefaultApplicationInformation, so it is not null before any selection is
         * made.
         */
        private ApplicationInformation applicationInformation = new DefaultApplicationInformation();

        /**
         * Replaced on each startTransaction call, or set from outside through
         * setStartTransactionChainExecutor.
         */
        private CardProcessingStartTransactionChainExecutor startTransactionChainExecutor;

        /**
         * Listener from the latest startTransaction call. The online continuation hands this
         * listener, not its own, to its chain executor. It stays null until startTransaction or
         * the setter assigns it.
         */
        private CardProcessingStartTransactionListener originalStartTransactionListener;

        /**
         * Throws ClassCastException if the module was built with a PaymentAccessory of another
         * type.
         */
        private VerifoneE105PaymentAccessory getVerifoneAccessory(){
            return (VerifoneE105PaymentAccessory) mAccessory;
        }

        public VerifoneE105CardProcessingModule(PaymentAccessory accessory) {
            super(accessory);
        }

        @Override
        public void detectCardOnInterface(EnumSet enumSet, boolean allowOptOut, CardProcessingDetectCardListener cardProcessingDetectCardListener) {
            // Only the accessory and listener reach the step; the requested interfaces and the
            // allowOptOut flag are not forwarded.
            new DetectCardStep(getVerifoneAccessory(), cardProcessingDetectCardListener).run();
        }

        @Override
        public void detectCardRemoval(CardProcessingRemoveCardListener cardProcessingRemoveCardListener) {
            new RemoveCardStep(getVerifoneAccessory(), cardProcessingRemoveCardListener).run();
        }

        @Override
        public void requestPIN(DefaultTransaction defaultTransaction, boolean allowBypass , CardProcessingRequestPINListener cardProcessingRequestPINListener) {
            // The allowBypass flag is not passed to PinStep.
            new PinStep(
                    (VerifoneE105PaymentAccessory) mAccessory,
                    defaultTransaction,
                    cardProcessingRequestPINListener).run();
        }

        @Override
        public void startTransaction(DefaultTransaction defaultTransaction, CardProcessingStartTransactionListener startTransactionListener, Integer integer) {
            // Stored so that a later continueTransactionWithOnlineAuthorization can give the same
            // listener to the online executor.
            originalStartTransactionListener = startTransactionListener;
            startTransactionChainExecutor = new CardProcessingStartTransactionChainExecutor(
                    getVerifoneAccessory(),
                    startTransactionListener,
                    defaultTransaction,
                    integer);
            // The Integer argument goes to the executor unchanged.
            startTransactionChainExecutor.run();
        }

        @Override
        public void startNFCTransaction(DefaultTransaction defaultTransaction, CardProcessingStartTransactionListener cardProcessingStartTransactionListener) {

        }

        @Override
        public void continueTransactionWithAppSelection(DefaultTransaction defaultTransaction, ApplicationInformation applicationInformation, GenericOperationSuccessFailureListener cardProcessingContinueTransactionWithAppSelectionListener) {
            // The field is updated before the step runs, so it holds the new application even if
            // the step fails.
            this.applicationInformation = applicationInformation;

            new SelectApplicationStep(getVerifoneAccessory(), applicationInformation).run();
            // success is reported right away, without waiting for the selection result
            cardProcessingContinueTransactionWithAppSelectionListener.onOperationSuccess(mAccessory, defaultTransaction);
        }



        @Override
        public void continueTransactionWithOnlineAuthorization(DefaultTransaction defaultTransaction, CardProcessingContinueTransactionListener cardProcessingContinueTransactionWithOnlineAuthorizationListener) {
            // The executor receives the listener kept from startTransaction, so it reaches the
            // caller that started the transaction rather than this method's listener.
            new CardProcessingStartOnlineTransactionChainExecutor(
                    getVerifoneAccessory(),
                    originalStartTransactionListener,
                    defaultTransaction
            ).run();

            // Runs after the executor's run() returns, whatever the executor did. This method's
            // listener gets only this success call.
            cardProcessingContinueTransactionWithOnlineAuthorizationListener.success(mAccessory, defaultTransaction);
        }


        @Override
        public void abortTransaction(DefaultTransaction defaultTransaction, CardProcessingAbortTransactionListener cardProcessingAbortTransactionListener) {
            // Abort is delegated in full to the handler, which gets this method's listener and
            // transaction.
            new AbortTransactionHandler(
                    getVerifoneAccessory(),
                    cardProcessingAbortTransactionListener,
                    defaultTransaction
            ).run();
        }

        @Override
        public void setNewTransaction(DefaultTransaction defaultTransaction) {

        }

        /**
         * Replaces the executor that startTransaction would otherwise create and store.
         */
        public void setStartTransactionChainExecutor(CardProcessingStartTransactionChainExecutor chainExecutor){
            this.startTransactionChainExecutor = chainExecutor;
        }

        /**
         * Lets a caller prepare an online continuation without going through startTransaction
         * first.
         */
        public void setOriginalStartTransactionListener(CardProcessingStartTransactionListener listener){
            this.originalStartTransactionListener = listener;
        }




    }
