/*
 * Requests a PIN from the device with PedGetPinCommand and handles what comes back. A payment-mode
 * callback is answered with a flags reply that has the third flag set. A PIN callback is turned
 * into PinInformation and posted on the event bus as a PIN display update. Anything else is parsed
 * as a SredDataResponse and handed to ResponseHandler's normal dispatch.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.callbacks.commands.PaymentModeCallback;
import io.mpos.accessories.verifone.messages.callbacks.commands.PinCallback;
import io.mpos.accessories.verifone.messages.callbacks.responses.FlagsCallbackResponse;
import io.mpos.accessories.verifone.messages.commands.PedGetPinCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.SredDataResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.accessories.verifone.utils.PinInformationMapper;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;

public class PinRequestHandler extends ResponseHandler {
    private CardProcessingRequestPINListener pinListener;

    public PinRequestHandler(VerifoneE105PaymentAccessory accessory,
                             Executor executor,
                             CardProcessingRequestPINListener pinListener) {
        super(accessory, executor);
        this.pinListener = pinListener;
    }

    @Override
    public void handleResponse(byte[] data) {
        if (PaymentModeCallback.isValid(data)) {
            PaymentModeCallback paymentModeCallback = (PaymentModeCallback) parseResponse(data);
            if(!paymentModeCallback.isManual() && paymentModeCallback.isFallback()) {
                // intentionally left empty
            }
            // The reply sets the third flag whatever the payment mode. setCommand replaces the PIN
            // command, so later send calls transmit this reply.
            FlagsCallbackResponse flags = new FlagsCallbackResponse();
            flags.setThirdFlag(true);
            setCommand(flags);
            send();
        } else if (PinCallback.isValid(data)) {
            PinCallback callback = (PinCallback) parseResponse(data);
            PinInformation pinInformation = PinInformationMapper.pinInformationFromUpdate(callback);
            // This branch sends nothing back to the device and does not notify the executor; the
            // only effect is the bus event.
            BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(null, DisplayUpdateType.PIN, new DefaultPINDisplayUpdateSupport(accessory, pinInformation)));
        } else {
            super.handleResponse(data);
        }
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        // PinCallback is tested before PaymentModeCallback here, the reverse of handleResponse's
        // order; data matching neither becomes a SredDataResponse.
        if (PinCallback.isValid(data)) {
            return new PinCallback(data);
        } else if (PaymentModeCallback.isValid(data)) {
            return new PaymentModeCallback(data);
        }
        return new SredDataResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return new PedGetPinCommand();
    }
}
