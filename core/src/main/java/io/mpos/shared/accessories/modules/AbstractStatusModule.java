package io.mpos.shared.accessories.modules;

import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

/**
 * The accessory's feeds: each listener gets success once attached, then an update for each change.
 */
public abstract class AbstractStatusModule {

    /** Public, as the driver's listener classes reach the accessory through their module. */
    public PaymentAccessory mAccessory;

    public AbstractStatusModule(PaymentAccessory accessory) {
        mAccessory = accessory;
    }

    public abstract void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener listener);

    public abstract void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener listener);

    public abstract void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener listener);

    public abstract void attachToKeyPressedUpdates(AccessoryKeyUpdateListener listener);

    public abstract void attachToPinUpdates(AccessoryPinUpdateListener listener);

    /**
     * The accessory's interaction events; an accessory that has none keeps this default, which does nothing.
     */
    public void attachToInteractionEventsUpdates(AccessoryInteractionUpdateEventListener listener) {
    }
}
