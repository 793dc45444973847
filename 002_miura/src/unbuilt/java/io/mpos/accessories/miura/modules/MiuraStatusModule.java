/*
 * Implements the status module for a Miura payment accessory by turning each attach request into a
 * chain handler registered on the accessory. Every attachTo method wraps the caller's listener in
 * one or two of the MiuraStatusModule$1 to $8 callbacks, builds the matching handler with them,
 * and hands it to addAndSetupChainHandler. Handler events then return through those callbacks into
 * the package-private notify methods, which pass the inherited mAccessory and the event data to
 * the listener. Every notify method does nothing for a null listener, and every failure callback
 * removes its handler from the accessory before notifying.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handlers.BatteryStatusHandler;
import io.mpos.accessories.miura.handlers.CardStatusHandler;
import io.mpos.accessories.miura.handlers.DeviceStatusHandler;
import io.mpos.accessories.miura.handlers.KeyPressHandler;
import io.mpos.accessories.miura.handlers.PinStatusHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

public class MiuraStatusModule extends AbstractStatusModule {

    public MiuraStatusModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Casts the inherited mAccessory on every call. If it is not a MiuraPaymentAccessory, this
     * throws ClassCastException, and each attachTo method fails before any handler is registered.
     * It is package-private so the callback classes can remove failed handlers.
     */
    final MiuraPaymentAccessory getMiuraAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    @Override
    public void attachToAccessoryStatusUpdates(final AccessoryStatusUpdateListener listener) {
        // Two callbacks share one listener: MiuraStatusModule$1 reports the handler's success or
        // failure, and MiuraStatusModule$2 reports each state change. Each call builds and
        // registers a new handler, even when the listener is the same.
        DeviceStatusHandler deviceStatusHandler = new DeviceStatusHandler(getMiuraAccessory(),
                new MiuraStatusModule$1(this, listener), new MiuraStatusModule$2(this, listener));
        getMiuraAccessory().addAndSetupChainHandler(deviceStatusHandler);
    }

    void notifyStatusSuccess(final AccessoryStatusUpdateListener listener) {
        // A null listener is allowed throughout: the handler is still registered, and this check
        // simply drops the event.
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    void notifyStatusFailure(final AccessoryStatusUpdateListener listener, final MposError mposError) {
        if (listener != null) {
            listener.failure(mAccessory, mposError);
        }
    }

    void notifyStatusUpdate(final AccessoryStatusUpdateListener listener, final AccessoryState state) {
        if (listener != null) {
            listener.update(mAccessory, state);
        }
    }

    @Override
    public void attachToCardStatusUpdates(final AccessoryCardStatusUpdateListener listener) {
        // A single callback, MiuraStatusModule$3, covers unsolicited card events, the direct
        // response and errors.
        CardStatusHandler cardStatusHandler = new CardStatusHandler(getMiuraAccessory(),
                new MiuraStatusModule$3(this, listener));
        getMiuraAccessory().addAndSetupChainHandler(cardStatusHandler);
    }

    void notifyCardSuccess(final AccessoryCardStatusUpdateListener listener, final AccessoryCardEvent event) {
        if (listener != null) {
            listener.success(mAccessory, event);
        }
    }

    void notifyCardFailure(AccessoryCardStatusUpdateListener listener, MposError mposError) {
        if (listener != null) {
            listener.failure(mAccessory, mposError);
        }
    }

    final void notifyCardUpdate(final AccessoryCardStatusUpdateListener listener, final AccessoryCardEvent event) {
        if (listener != null) {
            listener.update(mAccessory, event);
        }
    }

    @Override
    public void attachToBatteryStatusUpdates(final AccessoryBatteryStatusUpdateListener listener) {
        // MiuraStatusModule$4 reorders the handler's (level, state) arguments into the (state,
        // level) order that notifyBatterySuccess and notifyBatteryUpdate take.
        BatteryStatusHandler deviceStatusHandler = new BatteryStatusHandler(getMiuraAccessory(),
                new MiuraStatusModule$4(this, listener));
        getMiuraAccessory().addAndSetupChainHandler(deviceStatusHandler);
    }

    void notifyBatterySuccess(final AccessoryBatteryStatusUpdateListener listener, final AccessoryBatteryState state, final int level) {
        if (listener != null) {
            // The level is forwarded exactly as received, with no range check here.
            listener.success(mAccessory, state, level);
        }
    }

    void notifyBatteryFailure(final AccessoryBatteryStatusUpdateListener listener, final MposError mposError) {
        if (listener != null) {
            listener.failure(mAccessory, mposError);
        }
    }

    final void notifyBatteryUpdate(final AccessoryBatteryStatusUpdateListener listener, final AccessoryBatteryState state, final int level) {
        if (listener != null) {
            listener.update(mAccessory, state, level);
        }
    }

    @Override
    public void attachToKeyPressedUpdates(final AccessoryKeyUpdateListener listener) {
        // MiuraStatusModule$5 reports success or failure of the handler, and MiuraStatusModule$6
        // reports each key event to the same listener.
        KeyPressHandler keyPressHandler = new KeyPressHandler(getMiuraAccessory(),
                new MiuraStatusModule$5(this, listener), new MiuraStatusModule$6(this, listener));
        getMiuraAccessory().addAndSetupChainHandler(keyPressHandler);
    }

    void notifyKeySuccess(final AccessoryKeyUpdateListener listener) {
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    void notifyKeyFailure(final AccessoryKeyUpdateListener listener, final MposError mposError) {
        if (listener != null) {
            listener.failure(mAccessory, mposError);
        }
    }

    void notifyKeyUpdate(final AccessoryKeyUpdateListener listener, final AccessoryKeyEvent event) {
        if (listener != null) {
            listener.update(mAccessory, event);
        }
    }

    @Override
    public void attachToPinUpdates(final AccessoryPinUpdateListener listener) {
        // MiuraStatusModule$7 reports success or failure of the handler, and MiuraStatusModule$8
        // reports each PIN event with its progress value to the same listener.
        PinStatusHandler pinStatusHandler = new PinStatusHandler(getMiuraAccessory(),
                new MiuraStatusModule$7(this, listener), new MiuraStatusModule$8(this, listener));
        getMiuraAccessory().addAndSetupChainHandler(pinStatusHandler);
    }

    void notifyPinSuccess(final AccessoryPinUpdateListener listener) {
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    void notifyPinFailure(final AccessoryPinUpdateListener listener, final MposError mposError) {
        if (listener != null) {
            listener.failure(mAccessory, mposError);
        }
    }

    void notifyPinUpdate(final AccessoryPinUpdateListener listener, final AccessoryPinEvent event, final int progress) {
        if (listener != null) {
            // The progress value from the PIN handler is passed on unchanged.
            listener.update(mAccessory, event, progress);
        }
    }
}
