/*
 * Reports accessory, card, battery, key and PIN status for a Verifone E105 accessory. Each attach
 * method stores the caller's listener and answers it at once. It reports success with the current
 * accessory, plus an UNKNOWN card event or the current battery readings where relevant, or
 * ACCESSORY_NOT_FOUND when no accessory is set. Later state, card, battery and key changes are
 * posted as events on the BusProvider bus rather than sent to the stored listeners. PIN changes go
 * straight to the listener from attachToPinUpdates, so that attach call must come before any PIN
 * notification.
 */
package io.mpos.accessories.verifone.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryBatteryStateChangedBusEvent;
import io.mpos.shared.events.accessorycomponent.AccessoryCardStateChangedBusEvent;
import io.mpos.shared.events.accessorycomponent.AccessoryKeyPressedBusEvent;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;

public class VerifoneE105StatusModule extends AbstractStatusModule {

    /**
     * Listeners kept by the attach methods; only pinUpdateListener is read again, by the PIN
     * notifications.
     */
    private AccessoryStatusUpdateListener accessoryStatusListener;
    private AccessoryCardStatusUpdateListener cardStatusListener;
    private AccessoryBatteryStatusUpdateListener batteryStatusListener;
    private AccessoryKeyUpdateListener keyUpdateListener;
    private AccessoryPinUpdateListener pinUpdateListener;

    public VerifoneE105StatusModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener accessoryStatusUpdateListener) {
        accessoryStatusListener = accessoryStatusUpdateListener;
        if(mAccessory != null) {
            accessoryStatusUpdateListener.success(mAccessory);
        }
        else {
            // mAccessory is null on this branch, so the listener receives a null accessory along
            // with the error; the other attach methods behave the same way.
            accessoryStatusUpdateListener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND));
        }
    }

    @Override
    public void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener accessoryCardStatusUpdateListener) {
        cardStatusListener = accessoryCardStatusUpdateListener;
        if(mAccessory != null) {
            // The card state is not read from the device here; UNKNOWN is always reported at
            // attach time.
            accessoryCardStatusUpdateListener.success(mAccessory, AccessoryCardEvent.UNKNOWN);
        }
        else {
            accessoryCardStatusUpdateListener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND));
        }
    }

    @Override
    public void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener accessoryBatteryStatusUpdateListener) {
        batteryStatusListener = accessoryBatteryStatusUpdateListener;
        if(mAccessory != null) {
            // Battery state and level are read from the accessory at the moment of attaching.
            accessoryBatteryStatusUpdateListener.success(mAccessory, mAccessory.getBatteryState(), mAccessory.getBatteryLevel());

        }
        else {
            accessoryBatteryStatusUpdateListener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND));
        }
    }

    @Override
    public void attachToKeyPressedUpdates(AccessoryKeyUpdateListener accessoryKeyUpdateListener) {
        keyUpdateListener = accessoryKeyUpdateListener;
        if(mAccessory != null) {
            accessoryKeyUpdateListener.success(mAccessory);
        }
        else {
            accessoryKeyUpdateListener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND));
        }
    }

    @Override
    public void attachToPinUpdates(AccessoryPinUpdateListener accessoryPinUpdateListener) {
        pinUpdateListener = accessoryPinUpdateListener;
        if(mAccessory != null) {
            accessoryPinUpdateListener.success(mAccessory);
        }
        else {
            accessoryPinUpdateListener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND));
        }
    }

    @Override
    public void notifyAccessoryStatusUpdate(AccessoryState event) {
        // Posted to the shared BusProvider instance instead of the stored listener; the card,
        // battery and key notifications below work the same way.
        BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(mAccessory, event));
    }

    public void notifyCardStatusUpdate(AccessoryCardEvent event) {
        BusProvider.getInstance().post(new AccessoryCardStateChangedBusEvent(mAccessory, event));
    }

    public void notifyBatteryStatusUpdate(AccessoryBatteryState state, int batteryLevel) {
        BusProvider.getInstance().post(new AccessoryBatteryStateChangedBusEvent(mAccessory, state, batteryLevel));
    }

    public void notifyKeyPress(AccessoryKeyEvent event) {
        BusProvider.getInstance().post(new AccessoryKeyPressedBusEvent(mAccessory, event));
    }

    /**
     * Does nothing if no PIN listener is attached. Otherwise it maps the four handled statuses to
     * AccessoryPinEvent and passes getPinDigits() unchanged; for example, COMPLETED with a value
     * of 4 becomes update(accessory, ENTRY_COMPLETED, 4). Any other status falls through the
     * switch without a callback.
     */
    public void notifyPINStatusUpdate(PinInformation pinInformation) {
        if(pinUpdateListener != null) {
            switch (pinInformation.getStatus()) {
                case UPDATED:pinUpdateListener.update(mAccessory, AccessoryPinEvent.DIGITS_CHANGED, pinInformation.getPinDigits());
                    break;
                case COMPLETED:pinUpdateListener.update(mAccessory, AccessoryPinEvent.ENTRY_COMPLETED, pinInformation.getPinDigits());
                    break;
                case INCORRECT:pinUpdateListener.update(mAccessory, AccessoryPinEvent.INCORRECT, pinInformation.getPinDigits());
                    break;
                case LAST_TRY:pinUpdateListener.update(mAccessory, AccessoryPinEvent.LAST_TRY, pinInformation.getPinDigits());
                    break;
            }
        }
    }

    /**
     * Requires attachToPinUpdates first: unlike the overload above, this one has no null check, so
     * a missing listener raises NullPointerException.
     */
    public void notifyPINStatusUpdate(AccessoryPinEvent event, int pinLength) {
        pinUpdateListener.update(mAccessory, event, pinLength);
    }
}
