/*
 * Handles the responses the Miura accessory sends during an EMV transaction. Approval, decline and
 * online-authorisation responses hand their TLV items to the inherited handleTcData,
 * handleArqcData and handleIccData. A TRM-stage response is used to fill the payment details with
 * the card source, the scheme and the AID. The handler then either sends a status request or sends
 * a terminal ID looked up from the provider's whitelist, depending on the card processing
 * delegate. An abort completes the flow only after an abort has been prepared; a failed response
 * with a non-OK status goes to handleTransactionFailed.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardProcessingDelegate;
import io.mpos.accessories.miura.messages.commands.AuthorizationMode;
import io.mpos.accessories.miura.messages.commands.GetStatusCommand;
import io.mpos.accessories.miura.messages.commands.SetTerminalIdCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionApproved;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionDeclined;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionOnlineAuthorisation;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionTRMStage;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ResourceHandler;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.emv.TagDedicatedFileName;

import java.util.ArrayList;

public final class TransactionResponseHandler extends MiuraTransactionChainHandler {

    /**
     * The second argument to the parent constructor is null, and the delegate is passed as the
     * listener.
     */
    public TransactionResponseHandler(MiuraPaymentAccessory accessory, DefaultTransaction transaction, CardProcessingDelegate listener) {
        super(accessory, null, transaction, listener);
    }

    @Override
    protected final int getTransactionTypeCode() {
        return AuthorizationMode.DEFAULT_TYPE;
    }

    @Override
    public final Class[] getResponseClasses() {
        // Order matters, because wrapResponse returns the first class whose wrap accepts the
        // response.
        return new Class[]{MiuraResponseTransactionOnlineAuthorisation.class, MiuraResponseTransactionDeclined.class, MiuraResponseTransactionFailed.class,
                MiuraResponseTransactionApproved.class, MiuraResponseTransactionTRMStage.class, MiuraResponseAbort.class};
    }

    @Override
    public final void processResponse(final MiuraResponse response) {
        new StringBuilder().append("handling: ").append("class=").append(response.getClass()).append(" message=").append(response);
        // The branches are checked in order. An abort response is acted on only when the state is
        // AWAITING_TRANSACTION_ABORT, and a failed response only when its status is not OK;
        // anything else falls through unhandled.
        if (response instanceof MiuraResponseTransactionOnlineAuthorisation) {
            handleIccData(((MiuraResponseTransactionOnlineAuthorisation) response).getItems());
        } else if (response instanceof MiuraResponseTransactionApproved) {
            handleTcData(((MiuraResponseTransactionApproved) response).getItems());
        } else if (response instanceof MiuraResponseTransactionDeclined) {
            handleArqcData(((MiuraResponseTransactionDeclined) response).getItems());
        } else if (response instanceof MiuraResponseTransactionTRMStage) {
            final MiuraResponseTransactionTRMStage trmStageResponse = (MiuraResponseTransactionTRMStage) response;
            //First, collect info
            new StringBuilder().append("got trm stage response, items include: ").append(trmStageResponse.getItems());

            //parse and update card info
            ArrayList tlvObjects = trmStageResponse.getItems();
            // ICC information is extracted from the same TLV items that are searched for the AID
            // below.
            final IccInformation iccInformation = MiuraPaymentAccessory.extractIccInformationFromIccData(tlvObjects);

            // When the dedicated file name tag is missing or has no value, aidBytes stays empty.
            // The scheme lookup then gets an empty AID plus the masked PAN and track 2, and the
            // empty AID is also stored on the payment details.
            PrimitiveTlv tlv = TLVHelper.findFirstPrimitiveItemInArray(TagDedicatedFileName.TAG_BYTES, tlvObjects);
            byte[] aidBytes = new byte[0];
            if (TLVHelper.isTlvNotNullAndContainsValue(tlv)) {
                aidBytes = tlv.getValue();
            }

            PaymentDetailsScheme scheme = CardHelper.schemeForAid(aidBytes, iccInformation.getMaskedAccountNumber(), iccInformation.getMaskedTrack2());

            //Extract card information
            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            // Marks the payment details as read from the chip; the scheme set here is what
            // sendTerminalIdCommand later uses to choose the terminal ID.
            paymentDetails.setSource(PaymentDetailsSource.ICC);
            paymentDetails.setScheme(scheme);

            //Set AID
            PaymentDetailsIccWrapper iccWrapper;
            // The wrapper writes the AID and the ICC information into the same paymentDetails
            // object obtained from the transaction.
            iccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
            iccWrapper.setApplicationIdentifier(aidBytes);

            //Set ICC atom
            iccWrapper.setIccInformation(iccInformation);

            //Validate if should continue or cancel
            if (cardProcessingDelegate == null) {
                //continue the transaction
                online = true;
                // With no delegate, online is set to true and only a status request is sent; no
                // terminal ID command is sent on this path.
                sendStartTransaction();
            } else {
                //ask if to continue
                if (cardProcessingDelegate.continueAfterIdentification(transaction)) {
                    // When the delegate returns true, online becomes false and the terminal ID
                    // command is sent; when it returns false, online becomes true and the status
                    // request is sent instead.
                    online = false;
                    sendTerminalIdCommand();
                } else {
                    online = true;
                    sendStartTransaction();
                }
            }
        } else if (state == HandlerState.AWAITING_TRANSACTION_ABORT && response instanceof MiuraResponseAbort) {
            //received an abort
            notifyFinalResult();
        } else if (!isOkResponse(response) && response instanceof MiuraResponseTransactionFailed) {
            // A failed response with the OK status code matches none of the branches and is
            // ignored.
            handleTransactionFailed((MiuraResponseTransactionFailed) response);
        }
    }

    /**
     * Sends a single GetStatusCommand frame and nothing else.
     */
    private void sendStartTransaction() {
        GetStatusCommand command = new GetStatusCommand();
        accessory.sendData(command.toFrame().serialize());
    }

    /**
     * Prepare and send the terminalID retrieved from the respective whitelist item
     * Falls back to empty Terminal ID (8 zeroes '00000000')
     */
    private void sendTerminalIdCommand() {
        //get terminalID from whitelist accessory
        DefaultProvider defaultProvider = (DefaultProvider) transaction.getProvider();
        // Casts the transaction's provider to DefaultProvider, so a different provider type would
        // throw ClassCastException.
        ResourceHandler resourceHandler = defaultProvider.getResourceHandler();
        WhitelistAccessory accessoryItem = null;
        try {
            // A MposRuntimeException from the lookup is swallowed, leaving accessoryItem null,
            // which leads to the error log and the fallback ID below.
            accessoryItem = resourceHandler.getWhitelistAccessoryForAccessory(accessory);
        } catch (MposRuntimeException e) {

        }

        // Used unchanged when the whitelist item is missing or has no terminal ID for the scheme.
        String terminalID = "00000000"; //fallback

        if (accessoryItem != null) {
            // The lookup runs twice with the scheme set during the TRM stage: once to test for
            // null and once to read the value.
            if (accessoryItem.getTerminalId(transaction.getPaymentDetails().getScheme()) != null) {
                terminalID = accessoryItem.getTerminalId(transaction.getPaymentDetails().getScheme());
            } else {
                Log.e("MiuraTransactionChainHandler", "no terminalId found for scheme: " + transaction.getPaymentDetails().getScheme());
            }
        } else {
            Log.e("MiuraTransactionChainHandler", "no whitelist item found for " + accessory.getAccessoryDetails().getSerialNumber());
        }

        // The chosen ID, either from the whitelist or the fallback, is sent as a single
        // SetTerminalIdCommand frame.
        SetTerminalIdCommand command = new SetTerminalIdCommand(terminalID);
        accessory.sendData(command.toFrame().serialize());
    }


}
