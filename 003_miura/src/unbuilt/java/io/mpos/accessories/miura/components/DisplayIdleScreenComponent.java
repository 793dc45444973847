/*
 * Shows the reader's idle screen as an interaction task. start marks the component running and
 * hands the display module an IdleScreenListener built on this component. cancel only logs a
 * warning, because showing the idle screen cannot be aborted.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.shared.helper.Log;

public final class DisplayIdleScreenComponent implements InteractionTask {
    private MiuraPaymentAccessory accessory;
    GenericInteractionComponentListener listener;
    /**
     * Set by start and reported by isRunning; it is never cleared in this class.
     */
    boolean running;

    public DisplayIdleScreenComponent(MiuraPaymentAccessory accessory, GenericInteractionComponentListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public final void start() {
        running = true;
        accessory.getDisplayModule().displayIdleScreen(new IdleScreenListener(this));
    }

    @Override
    public final void cancel() {
        Log.w("MiuraDisplayIdleScreenComponent", "Displaying idle screen cannot be aborted");
    }

    @Override
    public final boolean isRunning() {
        return running;
    }
}
