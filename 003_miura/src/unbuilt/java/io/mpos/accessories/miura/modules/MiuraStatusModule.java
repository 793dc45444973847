/*
 * Connects SDK listeners to live update streams from a Miura accessory: device status, card
 * events, battery, key presses and PIN-entry interaction. Each attach method builds one chain
 * handler for its stream, adds it to the accessory, and turns the handler's callbacks into
 * success, update and failure calls on the listener. Only the error callbacks remove the handler
 * from the accessory's chain. Completion and update callbacks leave it registered. Card events are
 * also stored on the accessory as the last card event. Every notify helper and update lambda skips
 * a null listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.AccessoryBatteryChangeListener;
import io.mpos.accessories.miura.obfuscated.AccessoryCardListener;
import io.mpos.accessories.miura.obfuscated.BatteryStatusHandler;
import io.mpos.accessories.miura.obfuscated.CardStatusHandler;
import io.mpos.accessories.miura.obfuscated.CompletionListener;
import io.mpos.accessories.miura.obfuscated.DeviceStatusHandler;
import io.mpos.accessories.miura.obfuscated.KeyboardHandler;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.miura.obfuscated.PinEntryHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.errors.DefaultMposError;

public class MiuraStatusModule extends AbstractStatusModule {

    public MiuraStatusModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Casts the base-class accessory. A module built with a different PaymentAccessory type fails
     * here with a ClassCastException.
     */
    private MiuraPaymentAccessory getMiuraAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    @Override
    public void attachToAccessoryStatusUpdates(final AccessoryStatusUpdateListener listener) {
        // DeviceStatusHandler is given two callbacks. Its completion listener maps to success (or
        // to failure on error), and the lambda forwards each reported state as an update.
        DeviceStatusHandler chainHandler = new DeviceStatusHandler((MiuraPaymentAccessory) mAccessory, new CompletionListener() {
            @Override
            public void onCompleted(MiuraResponseHandler handler) {
                notifyAccessoryStatusSuccess(listener);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                notifyAccessoryStatusFailure(listener, error);
            }
        }, (handler, state) -> {
            if (listener != null) {
                listener.update(mAccessory, state);
            }

        });

        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(chainHandler);
    }

    private void notifyAccessoryStatusSuccess(AccessoryStatusUpdateListener listener) {
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    private void notifyAccessoryStatusFailure(AccessoryStatusUpdateListener listener, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }

    @Override
    public void attachToCardStatusUpdates(final AccessoryCardStatusUpdateListener listener) {
        // The mapping is fixed here. A received card event goes to listener.success, and a
        // completed card event goes to listener.update.
        CardStatusHandler chainHandler = new CardStatusHandler((MiuraPaymentAccessory) mAccessory, new AccessoryCardListener() {

            @Override
            public void onCardEventReceived(AccessoryCardEvent cardStatusEvent) {
                // The listener is notified before the event is recorded on the accessory as its
                // last card event. Any read of that value from inside the callback would still see
                // the previous event.
                notifyCardStatusSuccess(listener, cardStatusEvent);
                getMiuraAccessory().setLastCardEvent(cardStatusEvent);
            }

            @Override
            public void onCardEventCompleted(AccessoryCardEvent cardStatusEvent) {
                notifyCardStatusUpdate(listener, cardStatusEvent);
                getMiuraAccessory().setLastCardEvent(cardStatusEvent);
            }

            @Override
            public void onError(CardStatusHandler cardStatusHandler, MposError error) {
                // The handler is removed before the failure is reported. Listener code that
                // attaches again from inside failure therefore adds a fresh handler rather than
                // sitting beside the old one.
                getMiuraAccessory().removeChainHandler(cardStatusHandler);
                notifyCardStatusFailure(listener, error);
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(chainHandler);
    }


    private void notifyCardStatusSuccess(AccessoryCardStatusUpdateListener listener, AccessoryCardEvent cardEvent) {
        if (listener != null) {
            listener.success(mAccessory, cardEvent);
        }
    }


    private void notifyCardStatusFailure(AccessoryCardStatusUpdateListener listener, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }

    private void notifyCardStatusUpdate(AccessoryCardStatusUpdateListener listener, AccessoryCardEvent cardEvent) {
        if (listener != null) {
            listener.update(mAccessory, cardEvent);
        }
    }

    @Override
    public void attachToBatteryStatusUpdates(final AccessoryBatteryStatusUpdateListener listener) {
        // A changed battery state goes to listener.success, and a ready state goes to
        // listener.update. Both carry the charge percentage exactly as the handler reports it,
        // with no range check here.
        BatteryStatusHandler handler = new BatteryStatusHandler((MiuraPaymentAccessory) mAccessory, new AccessoryBatteryChangeListener() {
            @Override
            public void onBatteryStateChanged(int chargePercentage, AccessoryBatteryState state) {

                notifyBatteryStatusSuccess(listener, state, chargePercentage);
            }

            @Override
            public void onBatteryStateReady(int chargePercentage, AccessoryBatteryState state) {
                notifyBatteryStatusUpdate(listener, state, chargePercentage);
            }

            @Override
            public void onError(BatteryStatusHandler handler, DefaultMposError defaultMposError) {
                getMiuraAccessory().removeChainHandler(handler);
                notifyBatteryStatusFailure(listener, defaultMposError);
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(handler);
    }

    private void notifyBatteryStatusSuccess(AccessoryBatteryStatusUpdateListener listener, AccessoryBatteryState batteryState, int chargePercentage) {
        if (listener != null) {
            listener.success(mAccessory, batteryState, chargePercentage);
        }
    }

    private void notifyBatteryStatusFailure(AccessoryBatteryStatusUpdateListener listener, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }


    private void notifyBatteryStatusUpdate(AccessoryBatteryStatusUpdateListener listener, AccessoryBatteryState batteryState, int chargePercentage) {
        if (listener != null) {
            listener.update(mAccessory, batteryState, chargePercentage);
        }
    }

    @Override
    public void attachToKeyPressedUpdates(final AccessoryKeyUpdateListener listener) {
        // Key presses arrive through the lambda as update events. The completion listener only
        // signals success or failure of the subscription itself.
        KeyboardHandler keyboardHandler = new KeyboardHandler((MiuraPaymentAccessory) mAccessory, new CompletionListener() {
            @Override
            public void onCompleted(MiuraResponseHandler handler) {
                notifyKeyStatusSuccess(listener);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                notifyKeyStatusFailure(listener, error);
            }
        }, (handler, event) -> {
            if (listener != null) {
                listener.update(mAccessory, event);
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(keyboardHandler);
    }

    private void notifyKeyStatusSuccess(AccessoryKeyUpdateListener listener) {
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    private void notifyKeyStatusFailure(AccessoryKeyUpdateListener listener, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }

    @Override
    public void attachToInteractionEventsUpdates(final AccessoryInteractionUpdateEventListener listener) {
        // PIN-entry progress is forwarded as an update carrying the interaction event and the
        // current PIN length. Success and failure follow the same pattern as the other attach
        // methods: only an error removes the handler.
        PinEntryHandler pinEntryHandler = new PinEntryHandler((MiuraPaymentAccessory) mAccessory, new CompletionListener() {
            @Override
            public void onCompleted(MiuraResponseHandler handler) {
                notifyInteractionStatusSuccess(listener);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError error) {
                getMiuraAccessory().removeChainHandler(handler);
                notifyInteractionStatusFailure(listener, error);
            }
        }, (handler, event, pinLength) -> {
            if (listener != null) {
                listener.update(mAccessory, event, pinLength);
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(pinEntryHandler);
    }

    private void notifyInteractionStatusSuccess(AccessoryInteractionUpdateEventListener listener) {
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    private void notifyInteractionStatusFailure(AccessoryInteractionUpdateEventListener listener, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }

}
