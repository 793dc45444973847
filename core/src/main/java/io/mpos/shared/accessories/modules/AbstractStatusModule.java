package io.mpos.shared.accessories.modules;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;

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

    /**
     * Two generations: PIN updates, and the newer interaction events (PIN entry and application selection); a
     * driver takes one, the other does nothing.
     */
    public void attachToPinUpdates(AccessoryPinUpdateListener listener) {
    }

    public void attachToInteractionEventsUpdates(AccessoryInteractionUpdateEventListener listener) {
    }

    /**
     * Tells the SDK, on its event bus, of the accessory's new state.
     */
    public void notifyAccessoryStatusUpdate(AccessoryState state) {
        BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(mAccessory, state));
    }
}
