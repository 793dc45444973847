/*
 * Shows the accessory's idle screen as a standalone interaction task and passes the display
 * module's outcome to a generic listener. The running flag is cleared first, so isBusy is already
 * false when the listener runs.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.helper.Log;

public final class DisplayIdleScreenComponent implements InteractionTask {

    private MiuraPaymentAccessory accessory;
    GenericInteractionComponentListener listener;

    boolean running;

    public DisplayIdleScreenComponent(final MiuraPaymentAccessory accessory, GenericInteractionComponentListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public final void start() {
        running = true;

        accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(final Accessory accessory) {
                running = false;
                listener.success();
            }

            @Override
            public void failure(final Accessory accessory, final MposError error) {
                running = false;
                listener.failure(error);
            }
        });
    }

    @Override
    public final void cancel() {
        // A request already sent cannot be withdrawn, so cancel only logs a warning and the
        // listener still receives the display result.
        Log.w("MiuraDisplayIdleScreenComponent", "Displaying idle screen cannot be aborted");
    }

    @Override
    public final boolean isBusy() {
        return running;
    }
}
