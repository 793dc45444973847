/*
 * Reports success to the chain callback as soon as it is started and sends no command. After that
 * it only interprets unsolicited device-status messages. Messages with status code 2 become an
 * AccessoryPinEvent plus a digit count for the PinEventListener. Any other status code is logged
 * and ignored. Abort does nothing, and requestAbort always returns false.
 */
package io.mpos.accessories.miura.handlers;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.callbacks.PinEventListener;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class PinStatusHandler extends AbstractMiuraChainHandler {

    private final PinEventListener pinEventListener;

    public PinStatusHandler(MiuraPaymentAccessory accessory, ChainHandlerCallback callback, PinEventListener listener) {
        super(accessory, callback);
        this.pinEventListener = listener;
    }

    @Override
    public Class[] handledMessages() {
        return new Class[]{MiuraUnsolicitedDeviceStatusChanged.class};
    }

    @Override
    public void start() {
        // The handler completes here, yet it still acts on any device-status messages it is given
        // afterwards.
        notifyDone();
    }

    @Override
    public void abort() {
    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedDeviceStatusChanged) {
            Log.t("MiuraPinStatusUnsolicitedChainHandler", "Unsolicited message: ", response.serialize());

            MiuraUnsolicitedDeviceStatusChanged wrapped = (MiuraUnsolicitedDeviceStatusChanged) response;

            Log.t("MiuraPinStatusUnsolicitedChainHandler",
                    "statusCode=" + wrapped.getStatusCode() + ", statusText=" + wrapped.getStatusText()
                            + ", pinEntryStatus=" + wrapped.getPinEntryStatus() + ", pinDigits=" + wrapped.getPinDigits());

            // Only status code 2 is treated as a PIN event; the shown code does not otherwise look
            // at the status text.
            if (wrapped.getStatusCode() == 2) {
                // pin event

                AccessoryPinEvent event = AccessoryPinEvent.UNKNOWN;

                // As a byte, 0xFF equals -1. This value is passed as digits for every event except
                // DIGITS_CHANGED.
                byte digits = (byte) 0xFF;

                // A digit count takes priority over the entry status, which is then not read. For
                // example, pinDigits 3 yields DIGITS_CHANGED with digits 3, whatever
                // pinEntryStatus holds.
                if (wrapped.getPinDigits() != -1) {
                    // digits changed event
                    event = AccessoryPinEvent.DIGITS_CHANGED;
                    digits = wrapped.getPinDigits();
                } else {
                    // Status values not matched below, such as 0x00 or 0x06, leave the event
                    // UNKNOWN, yet the listener is still notified.
                    byte pinentryStatus = wrapped.getPinEntryStatus();
                    if (pinentryStatus == 0x01) {
                        event = AccessoryPinEvent.LAST_TRY;
                    } else if (pinentryStatus == 0x05) {
                        event = AccessoryPinEvent.ENTRY_COMPLETED;
                    } else if (pinentryStatus == 0x04) {
                        event = AccessoryPinEvent.ENTRY_ERROR;
                    } else if (pinentryStatus == 0x03) {
                        event = AccessoryPinEvent.INCORRECT;
                    } else if (pinentryStatus == 0x02) {
                        event = AccessoryPinEvent.OK;
                    }
                }

                if (pinEventListener != null) {
                    // Called once per status-code-2 message. A null listener drops the event.
                    pinEventListener.onPinEvent(PinStatusHandler.this, event, digits);
                }
            } else {
                Log.t("MiuraPinStatusUnsolicitedChainHandler", "no pin entry event. return.");
                return;
            }
        }
    }

    private void notifyDone() {
        // The success report is skipped entirely when no chain callback was supplied.
        if (listener != null) {
            listener.onSuccess(PinStatusHandler.this);
        }
    }

    @Override
    protected void onError(DefaultMposError error) {
        // Errors reach only the chain callback; pinEventListener is not informed.
        if (listener != null) {
            listener.onError(PinStatusHandler.this, error);
        }
    }

}
