/*
 * Handler that sends lines of text to the Miura accessory's display and waits for the display-text
 * response. It reports success to its listener when the response carries the OK status code, and
 * an accessory error otherwise. The display encoding follows whether the accessory supports UTF-8.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.DisplayTextCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseDisplayText;
import io.mpos.accessories.miura.prompts.FileDownloader;
import io.mpos.shared.errors.DefaultMposError;

/**
 * {@link DisplayTextHandler} is used to handle {@link MiuraResponseDisplayText}
 * <p/>
 * Sends a text to the accessory.
 */
public final class DisplayTextHandler extends AbstractMiuraHandler {

    /**
     * The caller's array is passed straight to symbol replacement and to the command without being
     * copied.
     */
    private String[] lines;

    public DisplayTextHandler(MiuraPaymentAccessory accessory, String[] lines, ResultListener listener) {
        super(accessory, listener);
        this.lines = lines;
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseDisplayText.class};
    }

    @Override
    public final void processResponse(final MiuraResponse response) {
        if (response instanceof MiuraResponseDisplayText) {
            // A non-OK status becomes a generic ACCESSORY_ERROR through the base class.
            if (isOkResponse(response)) {
                if (listener != null) {
                    listener.onSuccess(this);
                }
            } else {
                failWithAccessoryError();
            }
        }
    }

    /**
     * Starts the text display on the screen.
     */
    @Override
    public final void start() {
        // Symbol replacement and the UTF-8 flag on the command both depend on
        // accessory.supportsUTF8(), so the text handling and the encoding flag stay in step.
        if (accessory.supportsUTF8()) {
            FileDownloader.replaceSymbols(lines);
        }

        final DisplayTextCommand command = new DisplayTextCommand(lines, false);
        command.setUtf8(accessory.supportsUTF8());

        final CommandBlockFrame frame = command.toFrame();
        accessory.sendData(frame.serialize());
    }

    @Override
    protected final void onError(final DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }
}
