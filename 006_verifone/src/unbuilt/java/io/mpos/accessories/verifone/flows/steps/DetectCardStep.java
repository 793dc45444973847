/*
 * Detects a card and reports the result to a CardProcessingDetectCardListener. run creates the
 * flows, links each to a successor by registering a sample response, and starts the reader init
 * flow; each flow calls back into onResponse. onResponse branches on the type or value of each
 * reply. It reads the detected card from emvFlow, reports EMV, ICC or magstripe cards, reruns
 * detection on awaiting or pending replies, and passes failures to DetectCardFailureStep.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.CancelFlow;
import io.mpos.accessories.verifone.flows.InitFlow;
import io.mpos.accessories.verifone.flows.ReaderHandler;
import io.mpos.accessories.verifone.flows.ReaderInitHandler;
import io.mpos.accessories.verifone.flows.ReaderStatusHandler;
import io.mpos.accessories.verifone.flows.ReceiptFlow;
import io.mpos.accessories.verifone.flows.TerminateFlow;
import io.mpos.accessories.verifone.response.AckResponse;
import io.mpos.accessories.verifone.response.CardDetectionResponse;
import io.mpos.accessories.verifone.response.ConfirmationResponse;
import io.mpos.accessories.verifone.response.StatusResponse2;
import io.mpos.accessories.verifone.response.SuccessResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.MagstripeInformation;

public class DetectCardStep implements Step {

    /**
     * These fields are package-visible so that DetectCardFailureStep can reach the accessory and
     * the listener through its parent reference.
     */
    final VerifoneE105PaymentAccessory accessory;
    final CardProcessingDetectCardListener listener;
    /**
     * These are fields because onResponse reads the detected card from emvFlow, reruns emvFlow and
     * starts readFlow. Both stay null until run is called, so onResponse must not be reached
     * before run.
     */
    private ReaderHandler emvFlow;
    private CancelFlow readFlow;

    public DetectCardStep(VerifoneE105PaymentAccessory accessory, CardProcessingDetectCardListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void run() {
        ReaderInitHandler readerInitFlow = new ReaderInitHandler(accessory, this);
        ReaderStatusHandler readerStatusFlow = new ReaderStatusHandler(accessory, this);
        emvFlow = new ReaderHandler(accessory, this);
        readFlow = new CancelFlow(accessory, this);
        TerminateFlow terminateFlow = new TerminateFlow(accessory, this);
        InitFlow initFlow = new InitFlow(accessory, this);
        ReceiptFlow receiptFlow = new ReceiptFlow(accessory, this);

        // One chain runs readerInitFlow, then emvFlow on a success sample, then readerStatusFlow
        // on an ok or magstripe card sample. A second chain links readFlow, terminateFlow,
        // initFlow and receiptFlow by confirmation, status and ack samples.
        readerInitFlow.registerHandler(SuccessResponse.createSuccess(), emvFlow);
        emvFlow.registerHandler(CardDetectionResponse.createOk(), readerStatusFlow);
        emvFlow.registerHandler(CardDetectionResponse.createMagstripeCard(), readerStatusFlow);
        readFlow.registerHandler(ConfirmationResponse.createSimpleRequest(), terminateFlow);
        terminateFlow.registerHandler(StatusResponse2.createStatusRequest(), initFlow);
        initFlow.registerHandler(AckResponse.createPlainRequest(), receiptFlow);

        // Only the head of the first chain starts here; readFlow is started later from onResponse.
        readerInitFlow.run();
    }

    @Override
    public void onResponse(VerifoneResponse response) {
        Log.t("VeriFoneE105", "processResponse type=" + response.getClass() + " success=" + response.isSuccess());
        // A failed SuccessResponse goes to DetectCardFailureStep and stops here. A successful one
        // leads to reading the detected card back from emvFlow.
        if (response instanceof SuccessResponse) {
            if (!response.isSuccess()) {
                new DetectCardFailureStep(this, response).run();
                return;
            }
            // The cast requires emvFlow's stored response to be a CardDetectionResponse; any other
            // type throws ClassCastException.
            CardDetectionResponse cardDetectionResponse = (CardDetectionResponse) emvFlow
                    .getResponse();
            Log.t("VeriFoneE105", "cardDetectionResponse="
                    + cardDetectionResponse);
            // A result equal to the magstripe-card sample is reported as a CARD_REMOVED cancel
            // before the card-type check below.
            if (CardDetectionResponse.createMagstripeCard().equals(cardDetectionResponse)) {
                listener.cancel(accessory, CancelReason.CARD_REMOVED);
                return;
            } else if (CardType.MAGSTRIPE.equals(cardDetectionResponse.getCardType())) {
                MagstripeInformation magstripeInformation = new MagstripeInformation(
                        cardDetectionResponse.getMaskedAccountNumber(),
                        cardDetectionResponse.getServiceCode());
                magstripeInformation.setSredData(cardDetectionResponse.getSredData());
                magstripeInformation.setSredKSN(cardDetectionResponse.getSredKsn());
                // The cardholder name is copied only when it is non-null.
                if (cardDetectionResponse.getCardholderName() != null) {
                    magstripeInformation
                            .setCardholderName(cardDetectionResponse.getCardholderName());
                }
                notifySuccess(CardType.MAGSTRIPE, magstripeInformation);
            } else {
                // Any other card type starts readFlow, whose chain parses ConfirmationResponse,
                // StatusResponse2 and AckResponse replies.
                readFlow.run();
            }
        } else if (response instanceof ConfirmationResponse) {
            if (response.isSuccess()) {
                notifySuccess(CardType.EMV, null);
            } else {
                new DetectCardFailureStep(this, response).run();
            }
        } else if (response instanceof StatusResponse2) {
            // A StatusResponse2 reports an ICC card only when it is unsuccessful; a successful one
            // ends here with nothing reported.
            if (!response.isSuccess()) {
                notifySuccess(CardType.ICC, null);
            }
        } else if (CardDetectionResponse.createAwaitingCard().equals(response)) {
            // Awaiting and pending card replies both rerun emvFlow, so detection starts again
            // instead of failing.
            Log.t("VeriFoneE105", "timeout occurred");
            emvFlow.run();
        } else if (CardDetectionResponse.createPendingCard().equals(response)) {
            Log.t("VeriFoneE105", "executionError occurred");
            emvFlow.run();
        } else if (StatusResponse2.createVersionRequest().equals(response)) {
            Log.t("VeriFoneE105", "ICC card error");
            notifySuccess(CardType.ICC, null);
        } else if (!response.isSuccess()) {
            // Successful replies that match no branch above are ignored.
            Log.t("VeriFoneE105", "failure cleaning up");
            new DetectCardFailureStep(this, response).run();

        }
    }

    private void notifySuccess(CardType cardType, MagstripeInformation magstripeInformation) {
        Log.t("VeriFoneE105", "informing operation listener: cardType="
                + cardType + " magstripe=" + magstripeInformation);
        listener.success(accessory, cardType, magstripeInformation);
    }
}
