/*
 * Drives card detection on the accessory and reports the outcome to a detect-card listener. send
 * wires a chain of handlers and starts it with the result command: result, then poll, then status,
 * plus a separate smartcard sequence of enable, activate, deactivate and disable. Each handler in
 * the chain passes control on to the next one for a matching response. Responses come back through
 * setCommand, which dispatches on the response type. An OK result reads the detection outcome kept
 * by the poll handler; status and ack responses end in EMV or ICC success; some detection statuses
 * re-poll; failures go to DetectCardErrorExecutor.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.PollCommandHandler;
import io.mpos.accessories.verifone.handlers.ResultCommandHandler;
import io.mpos.accessories.verifone.handlers.SmartcardActivateHandler;
import io.mpos.accessories.verifone.handlers.SmartcardDeactivateHandler;
import io.mpos.accessories.verifone.handlers.SmartcardDisableHandler;
import io.mpos.accessories.verifone.handlers.SmartcardEnableHandler;
import io.mpos.accessories.verifone.handlers.StatusCommandHandler;
import io.mpos.accessories.verifone.messages.responses.CardDetectionResponse;
import io.mpos.accessories.verifone.messages.responses.OkResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneAckResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneStatusResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneSuccessResponse;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.MagstripeServiceCode;
import io.mpos.shared.provider.CardHelper;

public class DetectCardExecutor implements Executor {
    /**
     * Package-private so DetectCardErrorExecutor can report through the same accessory and
     * listener.
     */
    final VerifoneE105PaymentAccessory accessory;
    final CardProcessingDetectCardListener listener;
    /**
     * Kept as fields because setCommand re-sends detectHandler and reads its last response, and
     * sends retryHandler; both stay null until send has run.
     */
    private PollCommandHandler detectHandler;
    private SmartcardEnableHandler retryHandler;

    public DetectCardExecutor(final VerifoneE105PaymentAccessory accessory,
                              final CardProcessingDetectCardListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void send() {
        ResultCommandHandler resultHandler = new ResultCommandHandler(accessory, this);

        StatusCommandHandler statusCommandHandler = new StatusCommandHandler(accessory, this);

        detectHandler = new PollCommandHandler(accessory, this);

        // retryHandler heads the smartcard sequence, which only runs when setCommand sends it for
        // a card that is neither detected-status nor magstripe.
        retryHandler = new SmartcardEnableHandler(accessory, this);

        SmartcardActivateHandler ackHandler = new SmartcardActivateHandler(accessory, this);
        SmartcardDeactivateHandler successHandler = new SmartcardDeactivateHandler(accessory, this);
        SmartcardDisableHandler statusHandler = new SmartcardDisableHandler(accessory, this);

        // each handler passes on to the one registered for the response it receives
        resultHandler.registerHandler(OkResponse.ok(), detectHandler);

        // A plain OK status and a card-detected status both continue to the status command.
        detectHandler.registerHandler(CardDetectionResponse.statusOk(), statusCommandHandler);
        detectHandler.registerHandler(CardDetectionResponse.statusCardDetected(), statusCommandHandler);

        // Smartcard sequence: enable, then activate on a default status, then deactivate on a
        // default ack, then disable on a default success.
        retryHandler.registerHandler(VerifoneStatusResponse.createDefault(), ackHandler);
        ackHandler.registerHandler(VerifoneAckResponse.createDefault(), successHandler);

        successHandler.registerHandler(VerifoneSuccessResponse.createDefault(), statusHandler);

        // Only the result handler is sent here; every later step follows from the registered
        // responses.
        resultHandler.send();
    }

    @Override
    public void setCommand(VerifoneResponse response) {
        Log.t("VeriFoneE105", "processResponse type=" + response.getClass() + " success=" + response.isSuccessful());
        // An OK response ends the result, poll and status path; an unsuccessful one goes straight
        // to the error executor.
        if (response instanceof OkResponse) {
            if (!response.isSuccessful()) {
                new DetectCardErrorExecutor(this, response).send();
                return;
            }

            // The detection outcome comes from the poll handler's own response, not the OK
            // response passed in; the cast requires PollCommandHandler to have produced a
            // CardDetectionResponse.
            CardDetectionResponse cardDetectionResponse = (CardDetectionResponse) detectHandler.getResponse();
            Log.t("VeriFoneE105", "cardDetectionResponse=" + cardDetectionResponse);
            // A card-detected status at this point is reported to the listener as a cancel with
            // CARD_REMOVED, not as a success.
            if (CardDetectionResponse.statusCardDetected().equals(cardDetectionResponse)) {
                listener.cancel(accessory, AbstractCardProcessingModule.CancelReason.CARD_REMOVED);
            } else if (AbstractCardProcessingModule.CardType.MAGSTRIPE.equals(cardDetectionResponse.getCardType())) {
                // The account number is run through CardHelper.maskAccountNumber before it goes
                // into MagstripeInformation, together with the SRED data and KSN; the two other
                // fields are passed as null.
                String maskedAccountNumber = CardHelper.maskAccountNumber(cardDetectionResponse.getMaskedAccountNumber());
                MagstripeInformation information = new MagstripeInformation(maskedAccountNumber, null, null,
                        cardDetectionResponse.getSredData(), cardDetectionResponse.getSredKsn());
                // The service code is set only when it is exactly three characters long; a null
                // code, or one of two or four characters, leaves it unset.
                if (cardDetectionResponse.getServiceCode() != null && cardDetectionResponse.getServiceCode().length() == 3) {
                    information.setServiceCode(new MagstripeServiceCode(cardDetectionResponse.getServiceCode()));
                }
                if (cardDetectionResponse.getCardholderName() != null) {
                    information.setCardholderName(cardDetectionResponse.getCardholderName());
                }
                notifySuccess(AbstractCardProcessingModule.CardType.MAGSTRIPE, information);
            } else {
                // Any other card type starts the smartcard sequence through retryHandler instead
                // of reporting.
                retryHandler.send();
            }

        } else if (response instanceof VerifoneStatusResponse) {
            // A successful status response ends detection as EMV with no magstripe data; an
            // unsuccessful one takes the error path.
            if (response.isSuccessful()) {
                notifySuccess(AbstractCardProcessingModule.CardType.EMV, null);
            } else {
                new DetectCardErrorExecutor(this, response).send();
            }
        } else if (response instanceof VerifoneAckResponse) {
            // Only an unsuccessful ack reports ICC success; a successful ack does nothing here and
            // leaves the chain to carry on.
            if (!response.isSuccessful()) {
                notifySuccess(AbstractCardProcessingModule.CardType.ICC, null);
            }
        } else if (CardDetectionResponse.statusPinRequired().equals(response)) {
            // The PIN-required status and, below, the ready status both re-send the poll command
            // instead of ending detection.
            Log.t("VeriFoneE105", "timeout occurred");
            detectHandler.send();
        } else if (CardDetectionResponse.statusReady().equals(response)) {
            Log.t("VeriFoneE105", "executionError occurred");
            detectHandler.send();
        } else if (VerifoneAckResponse.createAlternate().equals(response)) {
            // The alternate ack form is also reported as ICC success.
            Log.t("VeriFoneE105", "ICC card error");
            notifySuccess(AbstractCardProcessingModule.CardType.ICC, null);
        } else if (!response.isSuccessful()) {
            // Any other unsuccessful response goes to the error executor; a successful response
            // that matches none of the branches above is ignored.
            Log.t("VeriFoneE105", "failure cleaning up");
            new DetectCardErrorExecutor(this, response).send();
        }
    }

    /**
     * Every success reaches the listener here and is logged first; the magstripe information is
     * null for EMV and ICC.
     */
    private void notifySuccess(AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation) {
        Log.t("VeriFoneE105", "informing operation listener: cardType=" + cardType + " magstripe=" + magstripeInformation);
        listener.success(accessory, cardType, magstripeInformation);
    }

}
