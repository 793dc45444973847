/*
 * Drives one card transaction through the accessory's EMV stages, building on inherited
 * transaction handling. Online-authorisation, approved and declined responses go to the inherited
 * handleArqc, handleTc and handleAac. At the terminal risk management stage, the payment details
 * receive source, scheme, AID and ICC information, and the handler then either sends an
 * authorisation request straight away or first sends a terminal id. Abort responses count only
 * while handlerState is AWAITING_TRANSACTION_ABORT, and transaction-failed responses only when
 * unsuccessful. getFlags supplies the transaction mode value to the inherited code.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionApproved;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionDeclined;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionOnlineAuthorisation;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionTRMStage;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.emv.TagDedicatedFileName;

import java.util.ArrayList;

public final class MiuraTransactionChainHandler2 extends MiuraTransactionChainHandler {

    public MiuraTransactionChainHandler2(final MiuraPaymentAccessory accessory, final DefaultTransaction transaction, final CardProcessingChainHandlerAdapter listener) {
        super(accessory, transaction, listener);
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseTransactionOnlineAuthorisation.class, MiuraResponseTransactionDeclined.class,
                MiuraResponseTransactionFailed.class, MiuraResponseTransactionApproved.class,
                MiuraResponseTransactionTRMStage.class, MiuraResponseAbort.class};
    }

    @Override
    public void handleResponse(final MiuraResponse response) {
        final String trace = "handling: class=" + response.getClass() + " message=" + response;

        // Outcome and stage responses are handled whether or not isSuccessful holds; only the
        // failed-transaction branch checks success.
        if (response instanceof MiuraResponseTransactionOnlineAuthorisation) {
            final MiuraResponseTransactionOnlineAuthorisation arqcResponse = (MiuraResponseTransactionOnlineAuthorisation) response;
            handleArqc(arqcResponse.getItems());
        } else if (response instanceof MiuraResponseTransactionApproved) {
            final MiuraResponseTransactionApproved tcResponse = (MiuraResponseTransactionApproved) response;
            handleTc(tcResponse.getItems());
        } else if (response instanceof MiuraResponseTransactionDeclined) {
            final MiuraResponseTransactionDeclined aacResponse = (MiuraResponseTransactionDeclined) response;
            handleAac(aacResponse.getItems());
        } else if (response instanceof MiuraResponseTransactionTRMStage) {
            final MiuraResponseTransactionTRMStage trmStage = (MiuraResponseTransactionTRMStage) response;

            final String itemsTrace = "got trm stage response, items include: " + trmStage.getItems();
            final ArrayList tlvObjects = trmStage.getItems();

            // The ICC information built from the stage's TLV items provides the masked account
            // number and track 2 used in the scheme lookup below.
            final IccInformation iccInformation = MiuraPaymentAccessory.extractIccInformationFromIccData(tlvObjects);

            final PrimitiveTlv aidTag = TLVHelper.findFirstPrimitiveItemInArray(TagDedicatedFileName.TAG_BYTES, tlvObjects);
            // Stays an empty array when the AID tag is missing or has no value, and
            // CardHelper.schemeForAid then receives that empty AID with the masked PAN and track
            // 2.
            byte[] appIdentifier = new byte[0];
            if (TLVHelper.isTlvNotNullAndContainsValue(aidTag)) {
                appIdentifier = aidTag.getValue();
            }
            final PaymentDetailsScheme scheme = CardHelper.schemeForAid(appIdentifier, iccInformation.getMaskedAccountNumber(), iccInformation.getMaskedTrack2());
            // Source and scheme are written onto the transaction's own payment details object, so
            // later code that reads transaction.getPaymentDetails sees them.
            final DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            paymentDetails.setSource(PaymentDetailsSource.ICC);
            paymentDetails.setScheme(scheme);

            final PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
            iccWrapper.setApplicationIdentifier(appIdentifier);
            iccWrapper.setIccInformation(iccInformation);

            if (transactionListener != null) {

                // A transaction the listener reports as not cancellable goes online at once, with
                // isOnline set before the request is sent.
                if (!transactionListener.isCancellable(transaction)) {
                    isOnline = true;
                    // always go online
                    sendAuthorizationRequest();
                    return;
                }
                isOnline = false;
                final WhitelistAccessory whitelistAccessory = transaction.getProvider().getResourceHandler().getWhitelistAccessoryForAccessory(accessory);
                String terminalId = "00000000";
                // There are three outcomes. If a whitelist entry has an id for the scheme, that id
                // is sent. If the entry has none, the default id is sent and an error is logged.
                // If there is no whitelist entry, no terminal id is sent and the authorisation
                // request goes out directly.
                if (whitelistAccessory != null) {

                    if (whitelistAccessory.getTerminalId(transaction.getPaymentDetails().getScheme()) != null) {
                        terminalId = whitelistAccessory.getTerminalId(transaction.getPaymentDetails().getScheme());
                    } else {
                        Log.e("MiuraTransactionChainHandler",
                                "no terminalId found for scheme: " + transaction.getPaymentDetails().getScheme());
                    }
                    // On this path only the terminal id command is sent from here;
                    // sendAuthorizationRequest is not called in this branch.
                    final MiuraCommand command = new SetTerminalIdCommand(terminalId);
                    accessory.sendData(command.toPacket().serialize());
                } else {
                    Log.e("MiuraTransactionChainHandler", "no whitelist item found for " + accessory.getAccessoryDetails().getSerialNumber());
                    // whitelistItem is null
                    sendAuthorizationRequest();
                }
            } else {
                // Without a transaction listener there is no cancellability check, so the handler
                // always goes online.
                isOnline = true;
                // always go online
                sendAuthorizationRequest();
            }
        } else if (handlerState == ProcessingState.AWAITING_TRANSACTION_ABORT && response instanceof MiuraResponseAbort) {
            abort2();

        } else if (!isSuccessful(response) && response instanceof MiuraResponseTransactionFailed) {
            final MiuraResponseTransactionFailed failed = (MiuraResponseTransactionFailed) response;
            handleTransactionFailed(failed);
        }
    }

    private void sendAuthorizationRequest() {
        // The authorisation request is sent as a reset command with no arguments.
        final MiuraCommand command = new MiuraResetCommand();
        accessory.sendData(command.toPacket().serialize());
    }

    @Override
    protected int getFlags() {
        // Supplies the typeTwo transaction mode to the inherited handling in place of the base
        // value.
        return AuthorizationCommand.TransactionMode.typeTwo;
    }
}
