/*
 * Shows given lines of text on the reader as an interaction task. start checks the text, marks the
 * component running and passes the lines to the display module with a DisplayTextListener built on
 * this component. cancel only logs a warning.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public final class DisplayTextComponent implements InteractionTask {
    private final MiuraPaymentAccessory accessory;
    private String[] text;
    GenericInteractionComponentListener listener;
    boolean running;

    public DisplayTextComponent(MiuraPaymentAccessory accessory, String[] text, GenericInteractionComponentListener listener) {
        this.accessory = accessory;
        this.text = text;
        this.listener = listener;
    }

    @Override
    public final void start() {
        // Null text fails at once through the listener; running stays false and nothing is sent to
        // the display.
        if (text == null) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The text cannot be null"));
            return;
        }
        running = true;
        accessory.getDisplayModule().displayText(text, new DisplayTextListener(this));
    }

    @Override
    public final void cancel() {
        Log.w("MiuraDisplayTextSubComponent", "Displaying text cannot be aborted");
    }

    @Override
    public final boolean isRunning() {
        return running;
    }
}
