package io.mpos.accessories.miura.handlers;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.BatteryStatusListener;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.SetEnabledCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedBatteryStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class BatteryStatusHandler extends AbstractMiuraChainHandler {

    private boolean responseHandled = false;

    private final BatteryStatusListener listener2;

    public BatteryStatusHandler(MiuraPaymentAccessory accessory, BatteryStatusListener listener) {
        super(accessory, null);
        this.listener2 = listener;
    }

    @Override
    public Class[] handledMessages() {
        return new Class[]{MiuraUnsolicitedBatteryStatusChanged.class, MiuraResponseBatteryStatus.class};
    }

    @Override
    public void start() {
        CommandBlockFrame commandFrame = new SetEnabledCommand(false).toFrame();
        accessory.sendData(commandFrame.serialize());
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
        if (response instanceof MiuraUnsolicitedBatteryStatusChanged) {
            MiuraUnsolicitedBatteryStatusChanged wrapped = (MiuraUnsolicitedBatteryStatusChanged) response;

            if (!hasSwCode16(response)) {
                Log.t("MiuraBatteryStatusUnsolicitedChainHandler", "BatteryStatusUnsolicited received illegal message: ", wrapped.serialize());
                return;
            } else {
                AccessoryBatteryState batteryState = AccessoryBatteryState.UNKNOWN;

                switch (wrapped.getBatteryState()) {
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

                Log.t("MiuraBatteryStatusUnsolicitedChainHandler", "got of a level of " + wrapped.getBatteryLevel() + " and state " + batteryState);

                // call our callback
                if (listener2 != null) {
                    listener2.onBatteryStatusUnsolicited(BatteryStatusHandler.this, wrapped.getBatteryLevel(), batteryState);
                }

            }

        } else {

            if (!responseHandled) {
                if (response instanceof MiuraResponseBatteryStatus) {
                    MiuraResponseBatteryStatus wrapped = (MiuraResponseBatteryStatus) response;
                    if (!hasSwCode16(response)) {
                        Log.t("MiuraBatteryStatusUnsolicitedChainHandler", "MiuraResponseBatteryStatus received illegal message: ", wrapped.serialize());
                        fail();
                        return;
                    } else {
                        AccessoryBatteryState batteryState = AccessoryBatteryState.UNKNOWN;

                        switch (wrapped.getBatteryLevel()) {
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
                        if (listener2 != null) {
                            listener2.onBatteryStatusResponse(BatteryStatusHandler.this, wrapped.getBatteryState(), batteryState);
                        }
                    }
                }
            }

        }

    }

    @Override
    public void onError(DefaultMposError error) {
        if (listener2 != null) {
            listener2.onError(BatteryStatusHandler.this, error);
        }
    }

}
