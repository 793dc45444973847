/*
 * Sends a ToggleCommand(true) frame to the accessory when started, then reacts to two message
 * types. The first MiuraResponseKeyboardStatus reply completes or fails the handler. Each
 * unsolicited key-press message is translated into an AccessoryKeyEvent and passed to the
 * KeyCallback, for as long as such messages arrive. Abort does nothing, and requestAbort always
 * returns false.
 */
package io.mpos.accessories.miura.handlers;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.callbacks.KeyCallback;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.ToggleCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseKeyboardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class KeyPressHandler extends AbstractMiuraChainHandler {

    /**
     * Set by the first MiuraResponseKeyboardStatus so that later status replies are ignored. It is
     * never reset, so an instance reports success or failure only once.
     */
    private boolean responseHandled = false;

    private final KeyCallback keyCallback;

    public KeyPressHandler(MiuraPaymentAccessory accessory, ChainHandlerCallback callback, KeyCallback listener) {
        super(accessory, callback);
        this.keyCallback = listener;
    }

    @Override
    public Class[] handledMessages() {
        return new Class[]{MiuraResponseKeyboardStatus.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public void start() {
        CommandBlockFrame commandFrame = new ToggleCommand(true).toFrame();
        // No result is returned here; completion comes later through handleResponse when the
        // status reply arrives.
        accessory.sendData(commandFrame.serialize());
    }

    @Override
    public void abort() {
    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedKeyPressed) {
            MiuraUnsolicitedKeyPressed wrapped = (MiuraUnsolicitedKeyPressed) response;
            // When hasSwCode16 returns false, the key-press message is logged and dropped, and
            // neither callback is told.
            if (!hasSwCode16(response)) {
                Log.t("MiuraKeyPressedUnsolicitedChainHandler", "KeyboardStatusUnsolicited received illegal message: ", wrapped.serialize());
                return;
            } else {
                // Codes not listed below keep UNKNOWN. For example, key code 5 logs a message and
                // is still reported as UNKNOWN.
                AccessoryKeyEvent event = AccessoryKeyEvent.UNKNOWN;

                switch (wrapped.getKeyCode()) {
                    case 27:
                        event = AccessoryKeyEvent.CANCEL;
                        break;
                    case 13:
                        event = AccessoryKeyEvent.OK;
                        break;
                    case -126:
                        event = AccessoryKeyEvent.BACK;
                        break;
                    case 0:
                        event = AccessoryKeyEvent.NUMERIC;
                        break;
                    case -1:
                        event = AccessoryKeyEvent.UNKNOWN;
                        break;
                    default:
                        Log.t("MiuraKeyPressedUnsolicitedChainHandler", "Got unknown wrapped.getKeyCode() value: " + wrapped.getKeyCode());
                        break;
                }

                // call our callback
                if (keyCallback != null) {
                    // Runs for every accepted key press, including UNKNOWN ones, and does not
                    // finish the handler. A null keyCallback silently discards the event.
                    keyCallback.onKeyEvent(KeyPressHandler.this, event);
                }
            }

        } else {

            // Once the status reply has been handled, further non-key-press messages fall through
            // with no effect.
            if (!responseHandled) {
                if (response instanceof MiuraResponseKeyboardStatus) {

                    responseHandled = true;

                    // The flag is set before this check, so a failed status reply also blocks any
                    // later success.
                    if (!hasSwCode16(response)) {
                        fail();
                    } else {
                        if (listener != null) {
                            listener.onSuccess(KeyPressHandler.this);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onError(DefaultMposError error) {
        // Errors go only to the chain callback, never to keyCallback.
        if (listener != null) {
            listener.onError(KeyPressHandler.this, error);
        }
    }
}
