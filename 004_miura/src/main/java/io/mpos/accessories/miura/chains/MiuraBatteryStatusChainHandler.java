/*
 * Queries the accessory's battery and reports the result to a BatteryLevelListener. start sends
 * one serialized SetEnabledCommand built with false. The MiuraResponseBatteryStatus that comes
 * back reaches processResponse, which fails the chain if the response is not acknowledged.
 * Otherwise it turns the level code into an AccessoryBatteryState and forwards it together with
 * the charge. Errors go to the same listener through notifyError.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.BatteryLevelListener;
import io.mpos.accessories.miura.messages.command.SetEnabledCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.shared.errors.DefaultMposError;

public class MiuraBatteryStatusChainHandler extends AbstractMiuraChainHandler {

    /**
     * Receives both the battery reading and errors; when null, results and errors are dropped
     * without any callback.
     */
    BatteryLevelListener listener;

    public MiuraBatteryStatusChainHandler(MiuraPaymentAccessory accessory, BatteryLevelListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        // Only battery status responses are routed to this handler.
        return new Class[] {MiuraResponseBatteryStatus.class};
    }

    @Override
    public void processResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseBatteryStatus) {
            if (!isAcknowledged(response)) {
                fail();
                return;
            }
            MiuraResponseBatteryStatus batteryStatus = (MiuraResponseBatteryStatus) response;
            // Starts at UNKNOWN, so any level code outside the listed cases, for example 5, is
            // reported as UNKNOWN.
            AccessoryBatteryState batteryState = AccessoryBatteryState.UNKNOWN;
            switch (batteryStatus.getLevel()) {
                case 0: {
                    batteryState = AccessoryBatteryState.UNPLUGGED;
                    break;
                }
                case 1: {
                    batteryState = AccessoryBatteryState.CHARGING;
                    break;
                }
                case 2: {
                    batteryState = AccessoryBatteryState.FULL;
                    break;
                }
                // 66 is mapped explicitly, but to the same UNKNOWN state that unlisted codes get.
                case 66: {
                    batteryState = AccessoryBatteryState.UNKNOWN;
                    break;
                }
                case -1: {
                    batteryState = AccessoryBatteryState.CRITICAL;
                    break;
                }
            }
            // The charge is passed on unchanged and does not depend on the level code; level 1
            // with charge 80 reports 80 and CHARGING.
            int batteryLevel = batteryStatus.getCharge();
            if (listener != null) {
                listener.onBatteryLevel(this, batteryLevel, batteryState);
            }
        }
    }

    @Override
    public void start() {
        sendBatteryStatusRequest();
    }

    @Override
    protected void notifyError(DefaultMposError defaultMposError) {
        if (listener != null) {
            listener.onError(this, defaultMposError);
        }
    }

    private void sendBatteryStatusRequest() {
        // The request is the SetEnabledCommand constructed with false, written straight to the
        // accessory; the reply is matched through getResponseClasses, not here.
        SetEnabledCommand setEnabledCommand = new SetEnabledCommand(false);
        accessory.sendData(setEnabledCommand.toMessage().serialize());
    }
}
