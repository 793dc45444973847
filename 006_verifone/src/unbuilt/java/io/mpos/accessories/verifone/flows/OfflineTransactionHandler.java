/*
 * Drives an offline EMV transaction from a start command supplied by the caller. The handler
 * answers device callbacks in place instead of finishing on them. A merchant-information callback
 * is answered with an options request that is sent straight back. A PIN callback is reported to
 * the start listener as a PIN update. Every other reply goes through the inherited
 * parse-and-dispatch path. Each answer replaces the stored command, so a later run resends the
 * last request rather than the start command.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.callback.response.InformationType;
import io.mpos.accessories.verifone.callback.response.InformationTypeCallback;
import io.mpos.accessories.verifone.callback.response.MerchantInfoCallback;
import io.mpos.accessories.verifone.callback.response.PinCallback;
import io.mpos.accessories.verifone.callback.response.ReaderStatusCallback;
import io.mpos.accessories.verifone.callback.request.OptionsRequest;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.EmvTransactionResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.accessories.verifone.support.PinInformationMapper;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.transactions.DefaultTransaction;

public class OfflineTransactionHandler extends CommandHandler {

    /**
     * The transaction and listener are used only to report PIN updates from callbacks.
     */
    private final DefaultTransaction transaction;
    private final CardProcessingStartTransactionListener startListener;

    public OfflineTransactionHandler(final VerifoneE105PaymentAccessory accessory, final Step callback, final DefaultTransaction transaction, final BaseCommand command, final CardProcessingStartTransactionListener startListener) {
        super(accessory, callback);
        // Stores the start command through the inherited setter, so createCommand returns it and
        // run sends it without building a default.
        onResponse(command);
        this.transaction = transaction;
        this.startListener = startListener;
    }

    @Override
    public void handleResponse(final byte[] buffer) {
        Log.t("VerifoneE105StartOfflineTransactionHandler", "handle response in offline transaction handler");
        // Buffers with the information callback header are checked first. Only the
        // merchant-information type is handled here, and other callback types fall through to the
        // inherited dispatch.
        if (InformationTypeCallback.hasCallbackHeader(buffer)) {
            Log.t("VerifoneE105StartOfflineTransactionHandler", "identified as callback");
            InformationTypeCallback callback = new InformationTypeCallback(buffer);
            Log.t("VerifoneE105StartOfflineTransactionHandler", "type is: " + callback.getInformationType());
            if (callback.getInformationType() == InformationType.MerchantInformation) {
                // The cast holds because parseResponse maps the merchant-information type to a
                // reader status callback.
                ReaderStatusCallback statusCallback = (ReaderStatusCallback)parseResponse(buffer);
                OptionsRequest request = new OptionsRequest();
                // An approved or declined status first reports a PIN check to the listener, then
                // answers with the third flag. Any other status answers with the first flag and
                // reports nothing.
                if (statusCallback.isDeclined() || statusCallback.isApproved()) {
                    startListener.pinUpdate(accessory, transaction, PinInformationMapper.fromPinCheck(statusCallback));
                    request.setThirdFlag(true);
                } else {
                    request.setFirstFlag(true);
                }
                // The options request replaces the stored command and is sent right away. The
                // handler stays the accessory's delegate and waits for the next device message.
                onResponse(request);
                run();
            } else {
                // Non-merchant callbacks are parsed again in the inherited path, for example into
                // a merchant info callback for the domestic-local type, and dispatched.
                super.handleResponse(buffer);
            }
        } else if (PinCallback.hasPinHeader(buffer)) {
            // A PIN callback only reports progress to the listener. Nothing is sent back and the
            // callback step is not called, so the flow keeps waiting.
            PinCallback pinCallback = (PinCallback)parseResponse(buffer);
            startListener.pinUpdate(accessory, transaction, PinInformationMapper.fromPinUpdate(pinCallback));
        } else {
            super.handleResponse(buffer);
        }
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        Log.t("VerifoneE105StartOfflineTransactionHandler", "parsing response");
        if (InformationTypeCallback.hasCallbackHeader(data)) {
            Log.t("VerifoneE105StartOfflineTransactionHandler", "identified as callback");
            InformationTypeCallback callback = new InformationTypeCallback(data);
            Log.t("VerifoneE105StartOfflineTransactionHandler", "type is " + callback.getInformationType());
            // The information type picks the callback class. A callback header with any type other
            // than these two falls through to the EMV transaction response below.
            if (callback.getInformationType() == InformationType.DomesticLocal) {
                return new MerchantInfoCallback(data);
            } else if (callback.getInformationType() == InformationType.MerchantInformation) {
                return new ReaderStatusCallback(data);
            }
        } else if (PinCallback.hasPinHeader(data)) {
            return new PinCallback(data);
        }
        // Used for every buffer without a recognized callback or PIN header.
        return new EmvTransactionResponse(data);
    }

    @Override
    protected BaseCommand createCommand() {
        // Returns the command given to the constructor or the latest options request.
        return getCommand();
    }
}
