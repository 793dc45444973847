/*
 * Handles registration for battery updates. The first report and every later update both write the
 * state and level onto the accessory. Success then continues by registering for card status
 * updates with the same listener. Failure reports the error to that listener and ends the chain.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryBatteryStateChangedBusEvent;

final class MiuraPaymentAccessoryClosure12
    implements AccessoryBatteryStatusUpdateListener
{

    public final void success(Accessory source, AccessoryBatteryState accessorybatterystate, int batteryLevel)
    {
        accessory.mAccessoryBatteryState = accessorybatterystate;
        accessory.mBatteryLevel = batteryLevel;
        // Registration starts only after the state and level are stored, so the accessory already
        // holds a battery reading when card updates begin.
        accessory.registerCardStatusUpdates(listener);
    }

    public final void failure(Accessory source, MposError mposerror)
    {
        listener.onFailure(mposerror);
    }

    public final void update(Accessory source, AccessoryBatteryState accessorybatterystate, int batteryLevel)
    {
        // The fields are set before the post, so they already hold the new values when the event
        // goes out.
        accessory.mAccessoryBatteryState = accessorybatterystate;
        accessory.mBatteryLevel = batteryLevel;
        BusProvider.getInstance().post(new AccessoryBatteryStateChangedBusEvent(source, accessorybatterystate, batteryLevel));
    }

    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    MiuraPaymentAccessoryClosure12(MiuraPaymentAccessory miurapaymentaccessory, SuccessFailureListener successfailurelistener)
    {
        accessory = miurapaymentaccessory;
        listener = successfailurelistener;
    }
}
