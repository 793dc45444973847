/*
 * Turns unsolicited device-status messages with status code 2 into PIN-entry events; any other
 * code is logged and dropped. A message whose digit count is not -1 reports DIGITS_CHANGED with
 * that count. Otherwise the entry status selects OK, LAST_TRY, INCORRECT, ENTRY_ERROR or
 * ENTRY_COMPLETED, and the digit count stays -1. start completes the chain at once without sending
 * anything, and events keep flowing to the PinEventListener afterwards.
 */
package io.mpos.accessories.miura.chains.unsolicited;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.accessories.miura.chains.listener.PinEventListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class PinStatusChainHandler extends AbstractMiuraChainHandler {

    /**
     * May be null; events are then only logged.
     */
    private final PinEventListener pinListener;

    public PinStatusChainHandler(MiuraPaymentAccessory accessory, ChainCompletionListener listener, PinEventListener pinListener) {
        super(accessory, listener);
        this.pinListener = pinListener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedDeviceStatusChanged.class};
    }

    @Override
    public void processResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedDeviceStatusChanged) {

            Log.t("MiuraPinStatusUnsolicitedChainHandler", "Unsolicited message: ", response.serialize());
            MiuraUnsolicitedDeviceStatusChanged wrapped = (MiuraUnsolicitedDeviceStatusChanged) response;
            Log.t("MiuraPinStatusUnsolicitedChainHandler", "statusCode=" + wrapped.getStatusCode() + ", statusText=" + wrapped.getStatusText() + ", pinEntryStatus=" + wrapped.getPinEntryStatus() + ", pinDigits=" + wrapped.getPinDigits());

            // DeviceStatusChainHandler subscribes to the same message class, but this handler acts
            // only on code 2.
            if (wrapped.getStatusCode() != 2) {
                Log.t("MiuraPinStatusUnsolicitedChainHandler", "no pin entry event. return.");
                return;
            }

            AccessoryPinEvent pinEvent = AccessoryPinEvent.UNKNOWN;
            // -1 is the count passed whenever no digit count applies; the byte widens to int for
            // the listener.
            byte pinDigits = -1;
            if( wrapped.getPinDigits() != -1 ) {
                // the temperature field carries the number of entered PIN digits
                pinEvent = AccessoryPinEvent.DIGITS_CHANGED;
                pinDigits = wrapped.getPinDigits();
            } else {
                // use chargelevel for entry state

                switch (wrapped.getPinEntryStatus()) {
                    // Entry statuses not listed, such as 0 or 6, leave the event UNKNOWN and still
                    // reach the listener.
                    case 2:
                        pinEvent = AccessoryPinEvent.OK;
                        break;
                    case 1:
                        pinEvent = AccessoryPinEvent.LAST_TRY;
                        break;
                    case 3:
                        pinEvent = AccessoryPinEvent.INCORRECT;
                        break;
                    case 4:
                        pinEvent = AccessoryPinEvent.ENTRY_ERROR;
                        break;
                    case 5:
                        pinEvent = AccessoryPinEvent.ENTRY_COMPLETED;
                        break;
                }
            }

            if( this.pinListener != null ) {
                // Called once for each code-2 message, including those whose event is UNKNOWN.
                this.pinListener.onPinEvent(PinStatusChainHandler.this, pinEvent, pinDigits);
            }

        }
    }

    @Override
    public void start() {
        // Reports completion immediately; no command is sent.
        notifyComplete();
    }

    @Override
    public void abort() {

    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    private void notifyComplete() {
        if (this.listener != null) {
            this.listener.onChainCompleted(PinStatusChainHandler.this);
        }
    }

    @Override
    protected void notifyError(DefaultMposError error) {
        // Errors go to the completion listener; the PIN listener hears only PIN events.
        if (this.listener != null) {
            this.listener.onError(PinStatusChainHandler.this, error);
        }
    }
}
