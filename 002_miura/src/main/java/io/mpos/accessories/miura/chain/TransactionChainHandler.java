/*
 * Drives an EMV card transaction on the accessory, building on MiuraTransactionChainHandler, which
 * supplies the transaction, delegate, state, online flag and data handlers used here.
 * processResponse routes each reply by type. Online-authorisation, approved and declined replies
 * pass their TLV items on. The TRM-stage reply asks the delegate whether to proceed and answers
 * the accessory. An abort reply ends the chain only after an abort was requested, and a failed
 * reply without SW code 16 is handled as a failure. The terminal ID sent on proceed comes from the
 * provider's whitelist entry for this accessory and the card's scheme.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardProcessingDelegate;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.AuthorizationMode;
import io.mpos.accessories.miura.messages.commands.GetStatusCommand;
import io.mpos.accessories.miura.messages.commands.SetTextCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionApproved;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionDeclined;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionOnlineAuthorisation;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionTRMStage;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ResourceHandler;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactions.DefaultTransaction;

public class TransactionChainHandler extends MiuraTransactionChainHandler {

    public TransactionChainHandler(final MiuraPaymentAccessory accessory,
                                   final DefaultTransaction transaction,
                                   final CardProcessingDelegate listener) {
        super(accessory, null, transaction, listener);
    }

    @Override
    public Class[] getResponseClasses() {
        // These classes are listed through getResponseClasses rather than handledMessages. Abort
        // is included so that an abort reply can finish an aborted transaction.
        Class[] handledClasses = {
                MiuraResponseTransactionOnlineAuthorisation.class,
                MiuraResponseTransactionDeclined.class,
                MiuraResponseTransactionFailed.class,
                MiuraResponseTransactionApproved.class,
                MiuraResponseTransactionTRMStage.class,
                MiuraResponseAbort.class
        };
        return handledClasses;
    }

    @Override
    public void processResponse(MiuraResponse response) {
        // The log call dereferences response, so a null response throws here.
        Log.t("MiuraTransactionChainHandler", "handling: class=" + response.getClass() + " message=" + response);

        if(response instanceof MiuraResponseTransactionOnlineAuthorisation) {
            MiuraResponseTransactionOnlineAuthorisation res = (MiuraResponseTransactionOnlineAuthorisation)response;
            handleIccData(res.getItems());
        } else if(response instanceof MiuraResponseTransactionApproved) {
            MiuraResponseTransactionApproved res = (MiuraResponseTransactionApproved)response;
            handleTcData(res.getItems());
        } else if(response instanceof MiuraResponseTransactionDeclined) {
            MiuraResponseTransactionDeclined res = (MiuraResponseTransactionDeclined)response;
            handleArqcData(res.getItems());
        } else if (response instanceof MiuraResponseTransactionTRMStage) {
            handleTrmStage((MiuraResponseTransactionTRMStage)response);
        } else if(state == HandlerState.AWAITING_TRANSACTION_ABORT && response instanceof MiuraResponseAbort) {
            notifyFinalResult();
        } else {
            // only a failed transaction response without SW code 16 is treated as an error
            if (isOkResponse(response) || !(response instanceof MiuraResponseTransactionFailed)) {
                // not an error
                return;
            } else {
                handleTransactionFailed((MiuraResponseTransactionFailed) response);
            }
        }
    }

    private void handleTrmStage(MiuraResponseTransactionTRMStage response) {
        Log.t("MiuraTransactionChainHandler", "got trm stage response, items include: " + response.getItems());
        // Application info is extracted before the delegate is asked to decide.
        extractApplicationInfo(response.getItems());

        if (cardProcessingDelegate != null) {
            Log.t("MiuraTransactionChainHandler", "now asking to continue after identification");
            boolean canProceed = cardProcessingDelegate.continueAfterIdentification(transaction);
            // If the delegate agrees, online becomes false and the terminal ID is sent as a
            // SetTextCommand. If it refuses, or there is no delegate, online becomes true and a
            // GetStatusCommand is sent instead.
            if (canProceed) {
                Log.t("MiuraTransactionChainHandler", "result is YES");
                // send terminal ID to accessory
                online = false;
                sendTerminalId();
            } else {
                Log.t("MiuraTransactionChainHandler", "result is NO");
                online = true;
                sendNotIdentified();
            }
        } else {
            online = true;
            sendNotIdentified();
        }
    }

    /**
     * This is the same GetStatusCommand frame that AbortChainHandler sends as its abort request.
     */
    private void sendNotIdentified() {
        GetStatusCommand command = new GetStatusCommand();
        CommandBlockFrame frame = command.toFrame();
        accessory.sendData(frame.serialize());
    }

    private void sendTerminalId() {
        // The fallback is sent whenever no whitelist entry, or no terminal ID for the scheme, is
        // found.
        String terminalId = "00000000"; // default value

        // first find the whitelist entry for the terminal serial number of this particular accessory
        final Object provider = transaction.getProvider();
        // The provider must be a DefaultProvider; otherwise this cast throws ClassCastException.
        final ResourceHandler resourceHandler = ((DefaultProvider)provider).getResourceHandler();
        WhitelistAccessory foundAccessory = null;
        try {
            // An MposRuntimeException from the lookup is swallowed and treated like a missing
            // entry; both cases end with the default ID and an error log line.
            foundAccessory = resourceHandler.getWhitelistAccessoryForAccessory(accessory);
        } catch (MposRuntimeException ignored) {
        }
        if (foundAccessory != null) {
            // second, select the correct terminalId for this accessory's whitelist item based on the transaction/payment details scheme
            if (foundAccessory.getTerminalId(transaction.getPaymentDetails().getScheme()) != null) {
                terminalId = foundAccessory.getTerminalId(transaction.getPaymentDetails().getScheme());
            } else {
                Log.e("MiuraTransactionChainHandler", "no terminalId found for scheme: " + transaction.getPaymentDetails().getScheme());
            }
        } else {
            Log.e("MiuraTransactionChainHandler", "no whitelist item found for " + accessory.getAccessoryDetails().getSerialNumber());
        }
        SetTextCommand command = new SetTextCommand(terminalId);
        CommandBlockFrame frame = command.toFrame();
        accessory.sendData(frame.serialize());
    }

    @Override
    protected int getTransactionTypeCode() {
        // The transaction type code this handler reports to its superclass.
        return AuthorizationMode.DEFAULT_TYPE;
    }
}
