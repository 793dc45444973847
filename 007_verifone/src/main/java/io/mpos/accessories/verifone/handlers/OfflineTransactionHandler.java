/*
 * Drives an offline transaction exchange: it sends the command given at construction and, while
 * the device answers, tells callbacks apart from the final reply. A merchant-information callback
 * is answered on the spot with a flags reply. A PIN callback is reported to the listener with
 * nothing sent back. Any other data goes through ResponseHandler, which parses it and passes the
 * result to the executor or a registered follow-up handler.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.callbacks.commands.CallbackDataType;
import io.mpos.accessories.verifone.messages.callbacks.commands.LocalityCallback;
import io.mpos.accessories.verifone.messages.callbacks.commands.MerchantInfoCallback;
import io.mpos.accessories.verifone.messages.callbacks.commands.PaymentModeCallback;
import io.mpos.accessories.verifone.messages.callbacks.commands.PinCallback;
import io.mpos.accessories.verifone.messages.callbacks.responses.FlagsCallbackResponse;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.EmvTransactionResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.accessories.verifone.utils.PinInformationMapper;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.transactions.DefaultTransaction;

public class OfflineTransactionHandler extends ResponseHandler {

    private final DefaultTransaction transaction;
    private final CardProcessingStartTransactionListener pinListener;

    public OfflineTransactionHandler(VerifoneE105PaymentAccessory accessory,
                                     Executor executor,
                                     DefaultTransaction transaction, VerifoneCommand command,
                                     CardProcessingStartTransactionListener pinListener) {
        super(accessory, executor);
        // Stores the command that send transmits. createCommand only returns this field, so
        // without this call send would work on null.
        this.setCommand(command);
        this.transaction = transaction;
        this.pinListener = pinListener;
    }

    @Override
    public void handleResponse(byte[] data) {
        Log.t("VerifoneE105StartOfflineTransactionHandler", "handle response in offline transaction handler");
        // Locality callbacks are checked first. Within them only the merchant-information type is
        // answered here; other types, such as domestic-local, are parsed by parseResponse and
        // passed on by the base class.
        if (LocalityCallback.isValid(data)) {
            Log.t("VerifoneE105StartOfflineTransactionHandler", "identified as callback");
            LocalityCallback callback = new LocalityCallback(data);
            Log.t("VerifoneE105StartOfflineTransactionHandler", "type is: " + callback.getLocality());
            if (callback.getLocality() == CallbackDataType.MerchantInformation) {
                // The cast holds because parseResponse maps a merchant-information locality
                // callback to PaymentModeCallback.
                PaymentModeCallback paymentCallback = (PaymentModeCallback) parseResponse(data);
                FlagsCallbackResponse flags = new FlagsCallbackResponse();
                // For fallback or manual entry, the listener gets a PIN update and the reply sets
                // the third flag; otherwise only the first flag is set and the listener is not
                // called.
                if (paymentCallback.isFallback() || paymentCallback.isManual()) {
                    pinListener.pinUpdate(accessory, transaction, PinInformationMapper.pinInformationFromResult(paymentCallback));
                    flags.setThirdFlag(true);
                } else {
                    flags.setFirstFlag(true);
                }
                // The flags reply replaces the stored command, so from here on send transmits this
                // reply rather than the start command.
                setCommand(flags);
                send();
            } else {
                super.handleResponse(data);
            }
        } else if (PinCallback.isValid(data)) {
            PinCallback callback = (PinCallback) parseResponse(data);
            // PIN callbacks only update the listener: no reply is sent and the executor is not
            // notified.
            pinListener.pinUpdate(accessory, transaction, PinInformationMapper.pinInformationFromUpdate(callback));
        } else {
            super.handleResponse(data);
        }
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        Log.t("VerifoneE105StartOfflineTransactionHandler", "parsing response");
        if (LocalityCallback.isValid(data)) {
            Log.t("VerifoneE105StartOfflineTransactionHandler", "identified as callback");
            LocalityCallback callback = new LocalityCallback(data);
            Log.t("VerifoneE105StartOfflineTransactionHandler", "type is " + callback.getLocality());
            // Locality types other than these two fall through to EmvTransactionResponse, as does
            // any data that is neither a locality nor a PIN callback.
            if (callback.getLocality() == CallbackDataType.DomesticLocal) {
                return new MerchantInfoCallback(data);
            } else if (callback.getLocality() == CallbackDataType.MerchantInformation) {
                return new PaymentModeCallback(data);
            }
        } else if (PinCallback.isValid(data)){
            return new PinCallback(data);
        }
        return new EmvTransactionResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return getCommand();
    }
}
