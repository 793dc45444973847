/*
 * Runs PIN entry on the device and handles the messages the device sends during it. A reader
 * status callback is always answered with an options request carrying the third flag. PIN progress
 * callbacks become PIN display updates posted on the shared event bus. Any other buffer is parsed
 * as a PIN entry result and dispatched through the inherited path to a chained handler or to the
 * callback step.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.callback.request.OptionsRequest;
import io.mpos.accessories.verifone.callback.response.PinCallback;
import io.mpos.accessories.verifone.callback.response.ReaderStatusCallback;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.PedGetPinCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.PinEntryResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.accessories.verifone.support.PinInformationMapper;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;

public class PinHandler extends CommandHandler {

    /**
     * Stored by the constructor; handleResponse does not call it, since PIN progress goes to the
     * event bus instead.
     */
    private CardProcessingRequestPINListener pinListener;

    public PinHandler(final VerifoneE105PaymentAccessory accessory,
                      final Step callback,
                      final CardProcessingRequestPINListener pinListener) {
        super(accessory, callback);
        this.pinListener = pinListener;
    }

    @Override
    public void handleResponse(final byte[] buffer) {
        // This checks the reader status header before the PIN header, while parseResponse checks
        // them the other way round.
        if (ReaderStatusCallback.hasCallbackHeader(buffer)) {
            ReaderStatusCallback callback = (ReaderStatusCallback)parseResponse(buffer);
            if (callback.isApproved()) {
                // nothing to do here.
            } else if (callback.isDeclined()) {
            }
            // Whatever the status outcome, the reply is an options request with the third flag. It
            // replaces the stored PIN command, so later runs resend this request.
            OptionsRequest request = new OptionsRequest();
            request.setThirdFlag(true);
            onResponse(request);
            run();
        } else if (PinCallback.hasPinHeader(buffer)) {
            // PIN progress is not passed to the callback step. It is posted on the shared event
            // bus as a PIN display update for this accessory, and the handler keeps waiting for
            // the next device message.
            PinInformation information = PinInformationMapper.fromPinUpdate((PinCallback)parseResponse(buffer));
            BusProvider.getInstance()
                    .post(new AccessoryDisplayedTextUpdateBusEvent(null, DisplayUpdateType.PIN, new DefaultPINDisplayUpdateSupport(accessory, information)));
        } else {
            // Any other buffer is parsed as a PIN entry response and sent to a chained handler or
            // to the callback step.
            super.handleResponse(buffer);
        }
    }

    @Override
    protected VerifoneResponse parseResponse(final byte[] data) {
        if (PinCallback.hasPinHeader(data)) {
            return new PinCallback(data);
        } else if (ReaderStatusCallback.hasCallbackHeader(data)) {
            return new ReaderStatusCallback(data);
        }
        // Used for every buffer with neither callback header.
        return new PinEntryResponse(data);
    }

    @Override
    protected BaseCommand createCommand() {
        // Created on the first run only, and replaced once a status callback has been answered.
        return new PedGetPinCommand();
    }
}
