/*
 * Subscribes callers to the status streams of a Miura payment accessory. Each attach method builds
 * one chain handler of the matching kind and wraps the caller's listener in one or two adapter
 * objects. These adapters route results, errors and events back to the listener, and the handler
 * is then registered through addAndSetupChainHandler. The adapters reach the accessory through
 * getMiuraAccessory, and on error they hand the failed handler to removeChainHandler. No method
 * checks for an existing subscription, so attaching twice passes a second, separate handler.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.handlers.BatteryStatusHandler;
import io.mpos.accessories.miura.chain.handlers.CardStatusHandler;
import io.mpos.accessories.miura.chain.handlers.DeviceStatusHandler;
import io.mpos.accessories.miura.chain.handlers.KeyboardHandler;
import io.mpos.accessories.miura.chain.handlers.PinHandler;
import io.mpos.accessories.miura.obfuscated.CompletionListener;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.miura.obfuscated.PinEntryHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

public class MiuraStatusModule extends AbstractStatusModule {
    /**
     * Any PaymentAccessory is accepted here, but the casts in every attach method throw
     * ClassCastException at attach time if it is not a MiuraPaymentAccessory.
     */
    public MiuraStatusModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener accessoryStatusListener) {
        // Both adapters get the same listener: MiuraStatusModule$1 reports the handler's success
        // or error, and MiuraStatusModule$2 reports each later state change.
        DeviceStatusHandler deviceStatusHandler = new DeviceStatusHandler((MiuraPaymentAccessory) mAccessory, new MiuraStatusModule$1(this, accessoryStatusListener), new MiuraStatusModule$2(this, accessoryStatusListener));
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(deviceStatusHandler);
    }

    @Override
    public void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener accessoryCardUpdateListener) {
        // A single adapter is enough here, since CardEventListener carries both card events and
        // failures.
        CardStatusHandler cardStateHandler = new CardStatusHandler((MiuraPaymentAccessory) mAccessory, new MiuraStatusModule$3(this, accessoryCardUpdateListener));
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(cardStateHandler);
    }

    @Override
    public void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener accessoryBatteryUpdateListener) {
        // Both battery level results and battery state updates arrive through MiuraStatusModule$4.
        BatteryStatusHandler cardStateHandler = new BatteryStatusHandler((MiuraPaymentAccessory) mAccessory, new MiuraStatusModule$4(this, accessoryBatteryUpdateListener));
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(cardStateHandler);
    }

    @Override
    public void attachToKeyPressedUpdates(AccessoryKeyUpdateListener accessoryKeyUpdateListener) {
        // Results and key events are split between MiuraStatusModule$5 and MiuraStatusModule$6,
        // which share the caller's listener.
        KeyboardHandler cardStateHandler = new KeyboardHandler((MiuraPaymentAccessory) mAccessory, new MiuraStatusModule$5(this, accessoryKeyUpdateListener), new MiuraStatusModule$6(this, accessoryKeyUpdateListener));
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(cardStateHandler);
    }

    @Override
    public void attachToPinUpdates(AccessoryPinUpdateListener accessoryPinUpdateListener) {
        // MiuraStatusModule$7 reports the handler's result, and MiuraStatusModule$8 reports each
        // PIN event with its code.
        PinHandler cardStateHandler = new PinHandler((MiuraPaymentAccessory) mAccessory, new MiuraStatusModule$7(this, accessoryPinUpdateListener), new MiuraStatusModule$8(this, accessoryPinUpdateListener));
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(cardStateHandler);
    }

    @Override
    public void attachToInteractionEventsUpdates(final AccessoryInteractionUpdateEventListener listener) {
        // Unlike the other methods, these adapters are written inline and capture listener, which
        // is why the parameter is final.
        PinEntryHandler pinEntryHandler = new PinEntryHandler((MiuraPaymentAccessory) mAccessory, new CompletionListener() {
            @Override
            public void onCompleted(MiuraResponseHandler handler) {
                if (listener != null) {
                    // Reports mAccessory directly, which is the same object getMiuraAccessory
                    // returns, uncast.
                    listener.success(mAccessory);
                }
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                // The failed handler is removed before the listener hears of it, even if listener
                // is null.
                getMiuraAccessory().removeChainHandler(handler);
                if (listener != null) {
                    listener.failure(mAccessory, error);
                }
            }
        }, (handler, event, pinDigits) -> {
            // Each PIN-entry event arrives with pinDigits and is forwarded unchanged; the handler
            // argument is unused.
            if (listener != null) {
                listener.update(mAccessory, event, pinDigits);
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(pinEntryHandler);
    }

    // lets the listener classes of this package reach the accessory, which is protected in the superclass
    MiuraPaymentAccessory getMiuraAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }
}
