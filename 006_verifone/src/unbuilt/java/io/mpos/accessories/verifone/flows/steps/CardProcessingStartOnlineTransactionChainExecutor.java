/*
 * Runs the online EMV phase of a card transaction and turns its final status into a listener
 * outcome. run() sends an online transaction command through a CommandRelayHandler and wires
 * intermediate replies onward: four EMV request types go to an init flow, its plain ack to a
 * receipt flow, and its confirmation request to an info handler. When the exchange ends,
 * onResponse reads the relay's last response, applies it to the transaction, and reports approved,
 * declined, cancelled or an error.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.CommandRelayHandler;
import io.mpos.accessories.verifone.flows.InfoHandler;
import io.mpos.accessories.verifone.flows.InitFlow;
import io.mpos.accessories.verifone.flows.ReceiptFlow;
import io.mpos.accessories.verifone.command.OnlineTransactionCommand;
import io.mpos.accessories.verifone.response.AckResponse;
import io.mpos.accessories.verifone.response.ConfirmationResponse;
import io.mpos.accessories.verifone.response.EmvTransactionResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.accessories.verifone.support.IccMapper;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.transactions.DefaultTransaction;

public class CardProcessingStartOnlineTransactionChainExecutor extends AbstractStep {

    /**
     * Kept as a field because onResponse reads the finish message from it through
     * getFinishMessage().
     */
    private CommandRelayHandler onlineChain;

    public CardProcessingStartOnlineTransactionChainExecutor(VerifoneE105PaymentAccessory accessory, CardProcessingStartTransactionListener listener, DefaultTransaction transaction) {
        super(accessory, transaction, listener);
    }

    @Override
    public void run() {
        Log.d("VerifoneE105CardProcessingStartOnlineTransactionChainExecutor", "now executing");

        OnlineTransactionCommand command = new OnlineTransactionCommand(transaction);

        this.onlineChain = new CommandRelayHandler(this.accessory, this);
        this.onlineChain.setCommand(command);

        InitFlow init = new InitFlow(this.accessory, this);
        ReceiptFlow receipt = new ReceiptFlow(this.accessory, this);
        InfoHandler infoHandler = new InfoHandler(this.accessory, this);

        // Authorization, card-data, completion and finalize requests are all routed to the same
        // init flow instance.
        onlineChain.registerHandler(EmvTransactionResponse.createAuthorizationRequest(), init);
        onlineChain.registerHandler(EmvTransactionResponse.createCardDataRequest(), init);
        onlineChain.registerHandler(EmvTransactionResponse.createCompletionRequest(), init);
        onlineChain.registerHandler(EmvTransactionResponse.createFinalizeRequest(), init);

        // Only after init sees a plain ack does control pass to the receipt flow, and only after a
        // simple confirmation request to the info handler.
        init.registerHandler(AckResponse.createPlainRequest(), receipt);

        receipt.registerHandler(ConfirmationResponse.createSimpleRequest(), infoHandler);

        this.onlineChain.run();
    }

    @Override
    public void onResponse(VerifoneResponse response) {
        Log.d("VerifoneE105CardProcessingStartOnlineTransactionChainExecutor", "now processing response");

        if (response.isSuccess()) {
            Log.d("VerifoneE105CardProcessingStartOnlineTransactionChainExecutor", "got finish message for online transaction");
            // The finish message comes from the relay's stored response, not the argument passed
            // in.
            EmvTransactionResponse finishMessage = getFinishMessage();

            // populate information to transaction data fields
            IccMapper.applyToTransaction(finishMessage, this.transaction);

            // TC marks PIN entry as completed and approves. AAR and AAC also mark it as completed,
            // then decline. ABORT cancels as user-cancelled without a PIN notification. Any other
            // status goes to the error step.
            switch (finishMessage.getSw2()) {
                case EMV_TC:
                    this.accessory.notifyPINEntryCompleted(true);
                    this.listener.approved(this.accessory, this.transaction);
                    break;
                case EMV_AAR:
                    // fallthrough
                case EMV_AAC:
                    
                	this.accessory.notifyPINEntryCompleted(true);
                    this.listener.declined(this.accessory, this.transaction);
                    break;
                case EMV_ABORT:
                    this.listener.cancel(this.accessory, this.transaction, CancelReason.USER_CANCELED);
                    break;
                default:
                	createErrorStep(response).run();
                    break;
        	}
        } else {
        	createErrorStep(response).run();
        }
    }

    // gets the last EmvTransactionResponse handled by the onlineChain
    private EmvTransactionResponse getFinishMessage() {
        // The cast assumes the relay's last response is an EmvTransactionResponse; any other type
        // throws ClassCastException.
        return (EmvTransactionResponse) this.onlineChain.getResponse();
    }
}
