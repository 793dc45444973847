/*
 * Reports the reader's battery state from two kinds of message. start sends
 * SetEnabledCommand(false), and replies arrive through processResponse. Unsolicited battery-status
 * changes are mapped to an AccessoryBatteryState and passed to onBatteryChanged every time one
 * arrives. The single MiuraResponseBatteryStatus is mapped by the same table and passed to
 * onBatteryStatus once, guarded by statusReceived. The handler passes null to the base class and
 * keeps its own BatteryStatusListener, so notifyError also reports to that listener.
 */
package io.mpos.accessories.miura.chains.unsolicited;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chains.listener.BatteryStatusListener;
import io.mpos.accessories.miura.messages.MiuraMessage;
import io.mpos.accessories.miura.messages.command.SetEnabledCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedBatteryStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class BatteryStatusChainHandler extends AbstractMiuraChainHandler {

    /**
     * Hides the base class's completion listener, which is null here; every use of listener in
     * this class refers to this field.
     */
    private final BatteryStatusListener listener;

    /**
     * Set only after an acknowledged battery response has been reported, and never reset, so one
     * instance reports onBatteryStatus at most once.
     */
    private boolean statusReceived = false;

    public BatteryStatusChainHandler(MiuraPaymentAccessory accessory, BatteryStatusListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedBatteryStatusChanged.class, MiuraResponseBatteryStatus.class};
    }

    @Override
    public void start() {
        // Sends the serialized command and returns; no reply is awaited here.
        MiuraMessage message = (new SetEnabledCommand(false)).toMessage();
        accessory.sendData(message.serialize());
    }

    @Override
    public void processResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedBatteryStatusChanged) {
            MiuraUnsolicitedBatteryStatusChanged wrapped = (MiuraUnsolicitedBatteryStatusChanged) response;

            if (!isAcknowledged(response)) {
                Log.t("MiuraBatteryStatusUnsolicitedChainHandler", "BatteryStatusUnsolicited received illegal message: ", wrapped.serialize());
                // An unacknowledged update is logged and dropped without failing the chain, unlike
                // the final response below.
                return;
            }

            // Codes outside the listed cases keep UNKNOWN; for example, a status of 1 gives
            // CHARGING and a status of 3 gives UNKNOWN.
            AccessoryBatteryState batteryState = AccessoryBatteryState.UNKNOWN;

            switch (wrapped.getStatus()) {
                case 66:
                    batteryState = AccessoryBatteryState.UNKNOWN;
                    break;
                case 1:
                    batteryState = AccessoryBatteryState.CHARGING;
                    break;
                case 0:
                    batteryState = AccessoryBatteryState.UNPLUGGED;
                    break;
                case -1:
                    batteryState = AccessoryBatteryState.CRITICAL;
                    break;
                case 2:
                    batteryState = AccessoryBatteryState.FULL;
                    break;
            }

            Log.t("MiuraBatteryStatusUnsolicitedChainHandler", "got of a level of " + wrapped.getCharge() + " and state " + batteryState);

            if (listener != null) {
                // Sends the raw charge value along with the mapped state.
                listener.onBatteryChanged(BatteryStatusChainHandler.this, wrapped.getCharge(), batteryState);
            }
        } else {
            // this is the final message
            if (statusReceived == true) {
                // Once the battery response has been accepted, every non-unsolicited message
                // reaching this branch is ignored.
                return;
            } else if (response instanceof MiuraResponseBatteryStatus) {
                MiuraResponseBatteryStatus wrapped = (MiuraResponseBatteryStatus) response;

                // Failing here leaves statusReceived false, so a later acknowledged response can
                // still be reported.
                if (isAcknowledged(response) == false) {
                    Log.t("MiuraBatteryStatusUnsolicitedChainHandler", "MiuraResponseBatteryStatus received illegal message: ", wrapped.serialize());
                    fail();
                    return;
                }

                AccessoryBatteryState batteryState = AccessoryBatteryState.UNKNOWN;

                // The state comes from getLevel rather than getStatus, using the same code table.
                switch (wrapped.getLevel()) {
                    case 66:
                        batteryState = AccessoryBatteryState.UNKNOWN;
                        break;
                    case 1:
                        batteryState = AccessoryBatteryState.CHARGING;
                        break;
                    case 0:
                        batteryState = AccessoryBatteryState.UNPLUGGED;
                        break;
                    case -1:
                        batteryState = AccessoryBatteryState.CRITICAL;
                        break;
                    case 2:
                        batteryState = AccessoryBatteryState.FULL;
                        break;
                }

                statusReceived = true;

                if (listener != null) {
                    // The charge value fills the listener's temperature parameter.
                    listener.onBatteryStatus(BatteryStatusChainHandler.this, wrapped.getCharge(), batteryState);
                }
            }
        }
    }

    @Override
    public void abort() {

    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void notifyError(DefaultMposError error) {
        if (this.listener != null) {
            this.listener.onError(BatteryStatusChainHandler.this, error);
        }
    }

}
