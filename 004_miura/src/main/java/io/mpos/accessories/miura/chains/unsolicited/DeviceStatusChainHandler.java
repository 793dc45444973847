/*
 * Forwards the reader's unsolicited device-status messages to an AccessoryStateListener and
 * reports completion as soon as it is started. start sends nothing and calls onChainCompleted at
 * once. processResponse checks no state, so messages are still handled after completion. Each
 * message is logged in full and reported as AccessoryState.UNKNOWN, whatever its status code.
 */
package io.mpos.accessories.miura.chains.unsolicited;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chains.listener.AccessoryStateListener;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class DeviceStatusChainHandler extends AbstractMiuraChainHandler {

    /**
     * May be null; messages are then only logged.
     */
    private final AccessoryStateListener accessoryStateListener;

    public DeviceStatusChainHandler(MiuraPaymentAccessory accessory, ChainCompletionListener listener, AccessoryStateListener accessoryStateListener){
        super(accessory, listener);
        this.accessoryStateListener = accessoryStateListener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedDeviceStatusChanged.class};
    }

    @Override
    public void processResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedDeviceStatusChanged) {

            Log.t("MiuraDeviceStatusUnsolicitedChainHandler", "Unsolicited message: ", response.serialize());
            MiuraUnsolicitedDeviceStatusChanged wrapped = (MiuraUnsolicitedDeviceStatusChanged) response;
            // Logs the status code, text, PIN-entry status and digit count, although only the code
            // is read below.
            Log.t("MiuraDeviceStatusUnsolicitedChainHandler", "statusCode=" + wrapped.getStatusCode() + ", statusText=" + wrapped.getStatusText() + ", pinEntryStatus=" + wrapped.getPinEntryStatus() + ", pinDigits=" + wrapped.getPinDigits());

            AccessoryState state = AccessoryState.UNKNOWN;

            // The switch has only a default branch, so state stays UNKNOWN for every status code,
            // for example 0, 2 or 9.
            switch( wrapped.getStatusCode() ) {
                default:
                    if( this.accessoryStateListener != null ) {
                        this.accessoryStateListener.onAccessoryState(DeviceStatusChainHandler.this, state);
                    }
                    break;
            }
        }
    }

    @Override
    public void start() {
        // Completion is reported before any message has been seen.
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
            this.listener.onChainCompleted(DeviceStatusChainHandler.this);
        }
    }

    @Override
    protected void notifyError(DefaultMposError error) {
        // Errors go to the completion listener; the state listener hears only state reports.
        if (this.listener != null) {
            this.listener.onError(DeviceStatusChainHandler.this, error);
        }
    }
}
