/*
 * Handles one response on behalf of a parent AbstractStep during EMV processing. The constructor
 * builds four flows that report back to this step. run links three of them by sample responses and
 * then starts one flow chosen by the type of the stored response, or reports a failure for limits
 * and acknowledge responses. onResponse ignores its argument and classifies the stored response
 * through EmvResults as an EMV error, a user cancel or a plain failure.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.flows.FextHandler;
import io.mpos.accessories.verifone.flows.InfoHandler;
import io.mpos.accessories.verifone.flows.InitFlow;
import io.mpos.accessories.verifone.flows.ReceiptFlow;
import io.mpos.accessories.verifone.response.AbortedResponse;
import io.mpos.accessories.verifone.response.AckResponse;
import io.mpos.accessories.verifone.response.AcknowledgeResponse;
import io.mpos.accessories.verifone.response.ApplicationDataResponse;
import io.mpos.accessories.verifone.response.ConfirmationResponse;
import io.mpos.accessories.verifone.response.EmvTransactionResponse;
import io.mpos.accessories.verifone.response.LimitsResponse;
import io.mpos.accessories.verifone.response.SelectionResponse;
import io.mpos.accessories.verifone.response.StatusResponse2;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.accessories.verifone.support.EmvResults;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;

class EmvStep implements Step {

    private FextHandler commandFlow;
    private InfoHandler pinFlow;
    private ReceiptFlow signFlow;
    private InitFlow readFlow;
    final AbstractStep parent;
    private final VerifoneResponse response;

    EmvStep(AbstractStep parent, VerifoneResponse response) {
        this.parent = parent;
        this.response = response;

        commandFlow = new FextHandler(parent.accessory, this);
        pinFlow = new InfoHandler(parent.accessory, this);
        signFlow = new ReceiptFlow(parent.accessory, this);
        readFlow = new InitFlow(parent.accessory, this);
    }

    @Override
    public void run() {
        // The links are registered before any flow starts: commandFlow leads to readFlow on an
        // aborted sample, readFlow to signFlow on an ack sample, and signFlow to pinFlow on a
        // confirmation sample.
        commandFlow.registerHandler(AbortedResponse.createAborted(), readFlow);
        readFlow.registerHandler(AckResponse.createPlainRequest(), signFlow);
        signFlow.registerHandler(ConfirmationResponse.createSimpleRequest(), pinFlow);

        /*
        * go to the suitable flow to handle actual response
        *
        * LimitsResponse - if amount is out of ranges
        * */

        if (response instanceof LimitsResponse || response instanceof AcknowledgeResponse) {
            parent.listener.failure(parent.accessory, parent.transaction, response.toError());
        } else if (response instanceof ConfirmationResponse) {
            // A ConfirmationResponse bypasses the chain and starts pinFlow directly.
            pinFlow.run();
        } else if (response instanceof SelectionResponse) {
            // Selection, status and ack responses all start signFlow. A response of a type no
            // branch names starts nothing and reports nothing.
            signFlow.run();
        } else if (response instanceof StatusResponse2) {
            signFlow.run();
        } else if (response instanceof ApplicationDataResponse || response instanceof EmvTransactionResponse) {
            commandFlow.run();
        } else if (response instanceof AckResponse) {
            signFlow.run();
        }
    }

    @Override
    public void onResponse(VerifoneResponse result) {
        // The EMV error check runs before the CVM check, so a response that satisfies both is
        // reported as an EMV error.
        if (EmvResults.isEmvError(response)) {
            parent.listener.emvError(parent.accessory, parent.transaction, EmvResults.getEmvErrorType(response), EmvResults.getFallbackStatus(response));
        } else if (EmvResults.isCvmRequired(response)) {
            parent.listener.cancel(parent.accessory, parent.transaction, CancelReason.USER_CANCELED);
        } else {
            parent.listener.failure(parent.accessory, parent.transaction, response.toError());
        }
    }
}
