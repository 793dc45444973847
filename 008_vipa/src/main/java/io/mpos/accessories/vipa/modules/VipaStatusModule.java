/*
 * Attaches status listeners for this accessory by registering command modules on the shared
 * handler chain, which then routes terminal responses to them. Card-status updates need the
 * accessory to also implement CardPresenceState, because it is cast to that type and handed to the
 * status handler. Interaction updates turn the PIN handler's start and stop notices into listener
 * events. The accessory, battery and key-press attachments have empty bodies and never call their
 * listeners.
 */
package io.mpos.accessories.vipa.modules;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.vipa.CardPresenceState;
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.accessories.vipa.obfuscated.OperationListener;
import io.mpos.accessories.vipa.obfuscated.StartStopListener;
import io.mpos.accessories.vipa.obfuscated.StatusModule;
import io.mpos.accessories.vipa.obfuscated.VipaCommandModule;
import io.mpos.accessories.vipa.obfuscated.VipaPinStatusHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

public class VipaStatusModule extends AbstractStatusModule {
    private VipaAccessoryHandlerChain handlerChain;
    private VipaAccessoryIo accessoryIo;

    public VipaStatusModule(PaymentAccessory accessory,
                            VipaAccessoryHandlerChain handlerChain,
                            VipaAccessoryIo accessoryIo) {
        super(accessory);
        this.handlerChain = handlerChain;
        this.accessoryIo = accessoryIo;
    }

    @Override
    public void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener listener) {
    }

    @Override
    public void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener listener) {
        // The cast throws ClassCastException if the accessory given to the constructor does not
        // implement CardPresenceState. Each success is reported as AccessoryCardEvent.UNKNOWN, so
        // the listener learns that something changed, not which event happened.
        StatusModule handler = new StatusModule(((CardPresenceState)this.mAccessory), this.accessoryIo, new OperationListener() {
            @Override
            public void onSuccess(VipaCommandModule postHandler) {
                listener.success(VipaStatusModule.this.mAccessory, AccessoryCardEvent.UNKNOWN);
            }

            @Override
            public void onFailure(VipaCommandModule postHandler, MposError error) {
                // On failure the handler is removed before the listener is told, so it gets no
                // further responses. On success it stays registered and can report later updates.
                VipaStatusModule.this.handlerChain.removeHandler(postHandler);
                listener.failure(VipaStatusModule.this.mAccessory, error);
            }
        });
        this.handlerChain.addHandler(handler);
    }

    @Override
    public void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener listener) {
    }

    @Override
    public void attachToKeyPressedUpdates(AccessoryKeyUpdateListener listener) {
    }

    @Override
    public void attachToInteractionEventsUpdates(AccessoryInteractionUpdateEventListener listener) {
        VipaPinStatusHandler handler = new VipaPinStatusHandler(new StartStopListener() {
            @Override
            public void onStart() {
                listener.update(VipaStatusModule.this.mAccessory, AccessoryInteractionUpdateEvent.PIN_DIGITS_CHANGED, 0);
            }

            @Override
            public void onStop() {
                listener.update(VipaStatusModule.this.mAccessory, AccessoryInteractionUpdateEvent.APP_SELECTION_SCREEN, -1);
            }
        });
        // The listener is told success as soon as the handler is registered, before any PIN
        // activity. Start maps to PIN_DIGITS_CHANGED with 0, and stop maps to APP_SELECTION_SCREEN
        // with -1.
        this.handlerChain.addHandler(handler);
        listener.success(this.mAccessory);
    }
}
