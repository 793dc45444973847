/*
 * Tracks the reader's battery. start sends a SetEnabledCommand(false) frame, and processResponse
 * then handles two message kinds: the reply to a battery status request and unsolicited battery
 * change notices. Both map a numeric status to an AccessoryBatteryState and pass it with the
 * charge to the BatteryListener, through onBatteryLevel for the reply and onBatteryState for
 * notices. Notices are handled every time they arrive, while responseHandled lets only one
 * successful reply through. Errors reach the listener's onFailure via onError.
 */
package io.mpos.accessories.miura.handlers;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.BatteryListener;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.SetEnabledCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedBatteryStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class BatteryStatusHandler extends AbstractMiuraHandler {

    /**
     * Set only after a reply passes isOkResponse, so a rejected reply leaves it false and a later
     * reply is still processed; every reply after the first good one is ignored.
     */
    private boolean responseHandled = false;

    private final BatteryListener batteryListener;

    public BatteryStatusHandler(MiuraPaymentAccessory accessory, BatteryListener listener) {
        // No result callback is passed up, so results go only to batteryListener; when that is
        // null they are dropped.
        super(accessory, null);
        this.batteryListener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        // Lists the message classes this handler takes; processResponse tells them apart with
        // instanceof.
        return new Class[]{MiuraUnsolicitedBatteryStatusChanged.class, MiuraResponseBatteryStatus.class};
    }

    @Override
    public void start() {
        CommandBlockFrame commandFrame = new SetEnabledCommand(false).toFrame();
        accessory.sendData(commandFrame.serialize());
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
        if (response instanceof MiuraUnsolicitedBatteryStatusChanged) {
            MiuraUnsolicitedBatteryStatusChanged wrapped = (MiuraUnsolicitedBatteryStatusChanged) response;

            // A notice that fails the check is logged and dropped without failing the handler,
            // unlike a bad reply below.
            if (!isOkResponse(response)) {
                Log.t("MiuraBatteryStatusUnsolicitedChainHandler", "BatteryStatusUnsolicited received illegal message: ", wrapped.serialize());
                return;
            } else {
                AccessoryBatteryState batteryState = AccessoryBatteryState.UNKNOWN;

                // Status -1 maps to CRITICAL, 0 to UNPLUGGED, 1 to CHARGING and 2 to FULL; 66 and
                // any value not listed leave UNKNOWN, so status 7 yields UNKNOWN.
                switch (wrapped.getStatus()) {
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

                Log.t("MiuraBatteryStatusUnsolicitedChainHandler", "got of a level of " + wrapped.getCharge() + " and state " + batteryState);

                // call our callback
                if (batteryListener != null) {
                    batteryListener.onBatteryState(wrapped.getCharge(), batteryState);
                }

            }

        } else {

            if (!responseHandled) {
                if (response instanceof MiuraResponseBatteryStatus) {
                    MiuraResponseBatteryStatus wrapped = (MiuraResponseBatteryStatus) response;
                    if (!isOkResponse(response)) {
                        Log.t("MiuraBatteryStatusUnsolicitedChainHandler", "MiuraResponseBatteryStatus received illegal message: ", wrapped.serialize());
                        // A rejected reply fails the handler and returns before responseHandled is
                        // set or the listener is told.
                        failWithAccessoryError();
                        return;
                    } else {
                        AccessoryBatteryState batteryState = AccessoryBatteryState.UNKNOWN;

                        // Here the state comes from getLevel, while the level passed to the
                        // listener comes from getCharge; the mapping matches the notice branch
                        // above.
                        switch (wrapped.getLevel()) {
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

                        responseHandled = true;

                        // call our callback
                        if (batteryListener != null) {
                            batteryListener.onBatteryLevel(wrapped.getCharge(), batteryState);
                        }
                    }
                }
            }

        }

    }

    @Override
    public void onError(DefaultMposError error) {
        if (batteryListener != null) {
            batteryListener.onFailure(BatteryStatusHandler.this, error);
        }
    }

}
