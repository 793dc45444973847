/*
 * Handles one step of a started transaction for an AbstractStartExecutor, based on a response
 * captured at construction. send chains the abort, deactivate, disable and card handlers. It then
 * enters the chain at the point that fits the stored response, or fails the listener at once for
 * buffer-size and simple-OK responses. When a response returns through setCommand, the stored
 * response, not the new one, decides between an EMV error, a user cancel and a general failure on
 * the owner's listener.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.handlers.AbortTransactionHandler;
import io.mpos.accessories.verifone.handlers.CardHandler;
import io.mpos.accessories.verifone.handlers.SmartcardDeactivateHandler;
import io.mpos.accessories.verifone.handlers.SmartcardDisableHandler;
import io.mpos.accessories.verifone.messages.responses.AbortedResponse;
import io.mpos.accessories.verifone.messages.responses.BufferSizeResponse;
import io.mpos.accessories.verifone.messages.responses.EmvApplicationSelectionResponse;
import io.mpos.accessories.verifone.messages.responses.EmvTransactionResponse;
import io.mpos.accessories.verifone.messages.responses.FlaggedOkResponse;
import io.mpos.accessories.verifone.messages.responses.SimpleOkResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneAckResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneStatusResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneSuccessResponse;
import io.mpos.accessories.verifone.utils.EmvResponseHelper;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

class ProcessingStepExecutor implements Executor {
    private AbortTransactionHandler startHandler;
    private CardHandler emvHandler;
    private SmartcardDisableHandler iccHandler;
    private SmartcardDeactivateHandler magstripeHandler;
    final private VerifoneResponse response;
    final AbstractStartExecutor owner;

    ProcessingStepExecutor(final AbstractStartExecutor owner,
                           final VerifoneResponse response) {
        this.owner = owner;
        this.response = response;
        // All four handlers report back to this step executor, not to the owner.
        startHandler = new AbortTransactionHandler(owner.accessory, this);
        emvHandler = new CardHandler(owner.accessory, this);
        iccHandler = new SmartcardDisableHandler(owner.accessory, this);
        magstripeHandler = new SmartcardDeactivateHandler(owner.accessory, this);
    }

    @Override
    public void send() {
        // chain the handlers, then start at the step that fits the stored response
        startHandler.registerHandler(AbortedResponse.aborted(), magstripeHandler);

        magstripeHandler.registerHandler(VerifoneSuccessResponse.createDefault(), iccHandler);

        iccHandler.registerHandler(VerifoneStatusResponse.createDefault(), emvHandler);

        // Entry point by stored response type: buffer-size and simple-OK fail at once; a status
        // response skips to the card handler; flagged-OK, ack and success responses start at the
        // disable handler; EMV application-selection or transaction responses start with the
        // abort. Any other type sends nothing.
        if (response instanceof BufferSizeResponse || response instanceof SimpleOkResponse) {
            owner.listener.failure(owner.accessory, owner.transaction, response.getError());
        } else if (response instanceof VerifoneStatusResponse) {
            emvHandler.send();
        } else if (response instanceof FlaggedOkResponse) {
            iccHandler.send();
        } else if (response instanceof VerifoneAckResponse) {
            iccHandler.send();
        } else if (response instanceof EmvApplicationSelectionResponse
                || response instanceof EmvTransactionResponse) {

            startHandler.send();

        } else if (response instanceof VerifoneSuccessResponse) {
            iccHandler.send();

        }
    }

    @Override
    public void setCommand(VerifoneResponse response) {
        // Only the stored response is examined, never the response argument. For an EMV error,
        // emvError gets its error type and fallback status from EmvResponseHelper.
        if (EmvResponseHelper.isEmvErrorResponse(this.response)) {
            owner.listener.emvError(owner.accessory, owner.transaction, EmvResponseHelper.getEmvErrorType(this.response), EmvResponseHelper.getFallbackStatus(this.response));
        } else if (EmvResponseHelper.isCvmResponse(this.response)) {
            owner.listener.cancel(owner.accessory, owner.transaction, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
        } else {
            owner.listener.failure(owner.accessory, owner.transaction, this.response.getError());
        }
    }
}
