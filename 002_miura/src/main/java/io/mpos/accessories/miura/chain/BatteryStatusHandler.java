/*
 * Queries the reader's battery and reports the result. start() sends one request frame through the
 * accessory, and handleResponse turns the matching battery-status response into a charge level
 * plus an AccessoryBatteryState for the listener. A response that fails the hasSwCode16 check
 * calls fail() instead of notifying the listener. The listener may be null, and then both results
 * and errors are dropped.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.BatteryStateListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.SetEnabledCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.shared.errors.DefaultMposError;

public class BatteryStatusHandler extends AbstractMiuraChainHandler {

    /**
     * Optional receiver of both the status callback and the error callback; every call on it is
     * null-guarded.
     */
    private BatteryStateListener listener;

    public BatteryStatusHandler(MiuraPaymentAccessory accessory,
                                BatteryStateListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] handledMessages() {
        return new Class[] {
                MiuraResponseBatteryStatus.class
        };
    }

    @Override
    public void handleResponse(MiuraResponse message) {
        if (message instanceof MiuraResponseBatteryStatus) {

            // A response that fails this check stops here, so the listener never sees a level or
            // state for it.
            if(!hasSwCode16(message)) {
                fail();
                return;
            }

            MiuraResponseBatteryStatus bmsg = (MiuraResponseBatteryStatus)message;

            // map the device's charging status code to the battery state
            AccessoryBatteryState batteryState = AccessoryBatteryState.UNKNOWN;
            // Status codes map as follows: -1 gives CRITICAL, 0 UNPLUGGED, 1 CHARGING and 2 FULL,
            // while 66 and any unlisted code leave the state UNKNOWN. For example, getLevel()
            // returning 1 yields CHARGING.
            switch (bmsg.getLevel()) {
                case 66:
                    batteryState = AccessoryBatteryState.UNKNOWN;
                    break;
                case -1:
                    batteryState = AccessoryBatteryState.CRITICAL;
                    break;
                case 0:
                    batteryState = AccessoryBatteryState.UNPLUGGED;
                    break;
                case 1:
                    batteryState = AccessoryBatteryState.CHARGING;
                    break;
                case 2:
                    batteryState = AccessoryBatteryState.FULL;
                    break;
            }

            // The charge is passed on unchanged and is reported separately from the state derived
            // above.
            int batteryLevel = bmsg.getCharge();

            if(listener != null) {
                listener.onBatteryStatus(this, batteryLevel, batteryState);
            }
        }
    }

    @Override
    public void start() {
        sendBatteryStatusRequest();
    }

    @Override
    protected void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onBatteryStatusError(this, error);
        }
    }

    private void sendBatteryStatusRequest() {

        // The request is a SetEnabledCommand built with false and serialized as a command frame;
        // the answer arrives later through handleResponse.
        SetEnabledCommand se = new SetEnabledCommand(false);
        CommandBlockFrame frame = se.toFrame();

        accessory.sendData(frame.serialize());
    }
}
