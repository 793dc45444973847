/*
 * Handles the result of registering for battery status updates. It stores the reported battery
 * state and charge level on the accessory, then continues by registering card status updates.
 * Later battery updates also overwrite those two fields before the change is posted on the event
 * bus. A failure ends the chain by passing the error to the caller's listener.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryBatteryStateChangedBusEvent;

class MiuraPaymentAccessoryClosure14 implements AccessoryBatteryStatusUpdateListener {

    final MiuraPaymentAccessory miuraAccessory;
    final SuccessFailureListener listener;

    MiuraPaymentAccessoryClosure14 (MiuraPaymentAccessory paymentAccessory,
                                 SuccessFailureListener pairSuccessFailureListener) {
        this.miuraAccessory = paymentAccessory;
        this.listener = pairSuccessFailureListener;
    }

    @Override
    public void success(Accessory receivedAccessory, AccessoryBatteryState accessoryBatteryState, int batteryChargeLevel) {
        // The state and level are cached here so the accessory holds a battery reading as soon as
        // registration succeeds, before any update arrives.
        this.miuraAccessory.mAccessoryBatteryState = accessoryBatteryState;
        this.miuraAccessory.mBatteryLevel = batteryChargeLevel;
        miuraAccessory.registerCardStatusUpdates(listener);
    }

    @Override
    public void failure(Accessory receivedAccessory, MposError mposError) {
        listener.onFailure(mposError);
    }

    @Override
    public void update(Accessory receivedAccessory, AccessoryBatteryState accessoryBatteryStatus, int batteryChargeLevel) {
        // The cached fields are updated before the event is posted, so bus subscribers that read
        // the accessory see the new values.
        this.miuraAccessory.mAccessoryBatteryState = accessoryBatteryStatus;
        this.miuraAccessory.mBatteryLevel = batteryChargeLevel;
        BusProvider.getInstance().post(new AccessoryBatteryStateChangedBusEvent(receivedAccessory, accessoryBatteryStatus, batteryChargeLevel));
    }
}
