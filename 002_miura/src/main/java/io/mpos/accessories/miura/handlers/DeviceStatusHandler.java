/*
 * Relays unsolicited device status messages to an AccessoryStateListener. start sends nothing and
 * reports success at once through the ResultListener. processResponse then logs each
 * MiuraUnsolicitedDeviceStatusChanged it is given and passes a state to the listener.
 */
package io.mpos.accessories.miura.handlers;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.AccessoryStateListener;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class DeviceStatusHandler extends AbstractMiuraHandler {

    private final AccessoryStateListener stateListener;

    public DeviceStatusHandler(MiuraPaymentAccessory accessory, ResultListener callback, AccessoryStateListener listener) {
        super(accessory, callback);
        this.stateListener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedDeviceStatusChanged.class};
    }

    @Override
    public void start() {
        // No command is sent, so success is reported right away.
        notifyDone();
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean prepareAbort() {
        return false;
    }

    @Override
    public void processResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedDeviceStatusChanged) {
            Log.t("MiuraDeviceStatusUnsolicitedChainHandler", "Unsolicited message: ", response.serialize());

            MiuraUnsolicitedDeviceStatusChanged wrapped = (MiuraUnsolicitedDeviceStatusChanged) response;

            // The switch below leaves this unchanged for every status code, so listeners receive
            // UNKNOWN; the status code, text and PIN fields are only logged.
            AccessoryState state = AccessoryState.UNKNOWN;

            Log.t("MiuraDeviceStatusUnsolicitedChainHandler",
                    "statusCode=" + wrapped.getStatusCode() + ", statusText=" + wrapped.getStatusText()
                            + ", pinEntryStatus=" + wrapped.getPinEntryStatus() + ", pinDigits=" + wrapped.getPinDigits());

            switch (wrapped.getStatusCode()) {
                case 0x00:
                    break;
            }

            // Skipped when no state listener was given.
            if (stateListener != null) {
                stateListener.onAccessoryState(state);
            }
        }
    }

    /**
     * Reports success with this handler as the source; does nothing if no ResultListener was
     * given.
     */
    private void notifyDone() {
        if (listener != null) {
            listener.onSuccess(DeviceStatusHandler.this);
        }
    }

    @Override
    protected void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(DeviceStatusHandler.this, error);
        }
    }

}
