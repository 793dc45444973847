/*
 * Starts a card transaction on the accessory and leads it up to the offline phase. run() wires a
 * chain of flows: a config handler, then a cancel flow, then a status flow. From there it goes
 * either through a terminate flow or straight to a transaction handler that sends an EMV start
 * command. onResponse either passes an application-selection request to the listener or copies the
 * selected application's data into the payment details. In the second case it then starts
 * CardProcessingStartOfflineTransactionChainExecutor with the same transaction and listener.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.CancelFlow;
import io.mpos.accessories.verifone.flows.ConfigHandler;
import io.mpos.accessories.verifone.flows.StatusFlow;
import io.mpos.accessories.verifone.flows.TerminateFlow;
import io.mpos.accessories.verifone.flows.TransactionHandler;
import io.mpos.accessories.verifone.callback.response.ApplicationSelectionCallback;
import io.mpos.accessories.verifone.command.EmvStartCommand;
import io.mpos.accessories.verifone.enums.AidSelectionMode;
import io.mpos.accessories.verifone.enums.ByteSequence;
import io.mpos.accessories.verifone.response.AcknowledgeResponse;
import io.mpos.accessories.verifone.response.ApplicationDataResponse;
import io.mpos.accessories.verifone.response.ConfirmationResponse;
import io.mpos.accessories.verifone.response.SelectionResponse;
import io.mpos.accessories.verifone.response.StatusResponse2;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.DefaultTransaction;

public class CardProcessingStartTransactionChainExecutor extends AbstractStep {

    /**
     * Passed unchanged to the EmvStartCommand built in run().
     */
    private Integer selectedIndex;

    public CardProcessingStartTransactionChainExecutor(VerifoneE105PaymentAccessory accessory, CardProcessingStartTransactionListener listener, DefaultTransaction transaction, Integer selectedIndex) {
        super(accessory, transaction, listener);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void run() {

        Log.t("VerifoneE105CardProcessingStartTransactionChainExecutor", "executing now");

        // All flows share this step as their callback. Which one runs next is set by the
        // registerHandler calls below, and only the head of the chain is started directly.
        ConfigHandler configHandler = new ConfigHandler(this.accessory, this);
        CancelFlow cancelFlow = new CancelFlow(this.accessory, this);
        StatusFlow statusFlow = new StatusFlow(this.accessory, this);
        TerminateFlow terminateFlow = new TerminateFlow(this.accessory, this);

        EmvStartCommand emvStartCommand = new EmvStartCommand(transaction, selectedIndex);
        emvStartCommand.setAuxiliaryMode(AidSelectionMode.BUILD_NEW);
        emvStartCommand.setTlvPayload(new ByteSequence((byte) 0x01));

        TransactionHandler transactionHandler = new TransactionHandler(this.accessory, this, this.transaction);

        transactionHandler.setCommand(emvStartCommand);

        // A replied ack that matches the OK template moves the chain from config to cancel. A
        // simple confirmation request then moves it from cancel to status.
        configHandler.registerHandler(AcknowledgeResponse.createOk(), cancelFlow);

        cancelFlow.registerHandler(ConfirmationResponse.createSimpleRequest(), statusFlow);

        // Two exits from the status flow: a plain OK selection goes through the terminate flow
        // before the transaction handler, while OK-with-flag goes straight to the transaction
        // handler.
        statusFlow.registerHandler(SelectionResponse.createOk(), terminateFlow);
        statusFlow.registerHandler(SelectionResponse.createOkWithFlag(), transactionHandler);

        // The terminate flow hands over to the same transaction handler once a status request
        // arrives, so both branches send the same EMV start command.
        terminateFlow.registerHandler(StatusResponse2.createStatusRequest(), transactionHandler);

        configHandler.run();    
    }

    @Override
    public void onResponse(VerifoneResponse response) {
        if (response.isSuccess()) {
            Log.d("VerifoneE105CardProcessingStartTransactionChainExecutor", "got an expected response");

            // The reply is compared with a template instance from create(). A match is cast and
            // its applications are passed to the listener, and this step does nothing more.
            if (ApplicationSelectionCallback.create().equals(response)) {
                Log.d("VerifoneE105CardProcessingStartTransactionChainExecutor", "response is an application selection request");
                ApplicationSelectionCallback selectionCallback = (ApplicationSelectionCallback) response;
                this.listener.appSelection(this.accessory, this.transaction, selectionCallback.getApplications());
            } else {
                Log.d("VerifoneE105CardProcessingStartTransactionChainExecutor", "response is a completion of the start transaction phase, now applying details");
                //normal flow goes here

                ApplicationDataResponse dataResponse = (ApplicationDataResponse) response;

                // Any other successful reply is cast to ApplicationDataResponse, so an unexpected
                // type throws ClassCastException here.
                DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
                paymentDetails.setSource(PaymentDetailsSource.ICC);
                // The card scheme is derived from the dedicated file name, which is also stored
                // below as the application identifier.
                paymentDetails.setScheme(CardHelper.schemeForAid(dataResponse.getDedicatedFileName(), null, null));

                PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);
                // The identifier is set before the name is chosen, because the last fallback
                // derives the name from it.
                wrapper.setApplicationIdentifier(dataResponse.getDedicatedFileName());

                // Name priority: the preferred identifier string when identifier bytes exist and
                // priority equals 1. Otherwise the application name if present, and failing both,
                // a name looked up from the AID.
                if (dataResponse.getIdentifierBytes() != null && dataResponse.getPriority() == 1) {
                    Log.t("VerifoneE105CardProcessingStartTransactionChainExecutor", "setting application name to match preferred name " + dataResponse.getIdentifierString());
                    wrapper.setApplicationName(dataResponse.getIdentifierString());
                } else if (dataResponse.getName() != null) {
                    Log.t("VerifoneE105CardProcessingStartTransactionChainExecutor", "setting application name to match app name " + dataResponse.getName());
                    wrapper.setApplicationName(dataResponse.getName());
                } else {
                    Log.t("VerifoneE105CardProcessingStartTransactionChainExecutor", "setting application name to match default one " + CardHelper.nameForAID(wrapper.getApplicationIdentifier(), null, null)); //we can do this because .setApplicationIdentifier is now definitely called
                    wrapper.setApplicationName(CardHelper.nameForAID(wrapper.getApplicationIdentifier(), null, null));
                }

                Log.d("VerifoneE105CardProcessingStartTransactionChainExecutor", "extracted details, now starting offline transaction phase");
                // The offline executor reuses the same accessory, transaction and listener and
                // starts immediately, so the offline phase follows on from this reply.
                new CardProcessingStartOfflineTransactionChainExecutor(this.accessory, this.transaction, this.listener).run();
            }
        } else {
            createErrorStep(response).run();
        }
    }    
}
