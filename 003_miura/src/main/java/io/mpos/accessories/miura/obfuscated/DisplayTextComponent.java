/*
 * Shows a fixed array of text lines on a Miura display as an interaction task. running is set
 * before the display call and cleared by DisplayTextCompletionListener when the display reports
 * back.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

public final class DisplayTextComponent
    implements InteractionTask {
    private String[] texts;
    GenericInteractionComponentListener listener;
    private final MiuraPaymentAccessory accessory;
    boolean running;

    public DisplayTextComponent(MiuraPaymentAccessory accessory, String[] texts, GenericInteractionComponentListener listener) {
        this.accessory = accessory;
        this.texts = texts;
        this.listener = listener;
    }

    @Override
    public final void start() {
        // A null text array fails at once through the listener and leaves running false.
        if (this.texts == null) {
            this.listener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The text cannot be null"));
            return;
        }

        this.running = true;
        this.accessory.getDisplayModule().displayText(this.texts, new DisplayTextCompletionListener(this));
    }

    @Override
    public final void cancel() {
        // cancel only logs a warning; the display keeps going and the task ends through the
        // completion listener.
        Log.w("MiuraDisplayTextSubComponent", "Displaying text cannot be aborted");
    }

    @Override
    public final boolean isRunning() {
        return this.running;
    }
}
