/*
 * Locks the reader on start and turns unsolicited key presses into AccessoryKeyEvent values for a
 * KeyEventListener. start sends SetLockCommand(true). The first MiuraResponseKeyboardStatus that
 * follows completes the chain, or fails it if unacknowledged. keyboardStatusReceived makes every
 * later response be ignored. Key presses are forwarded both before and after that response
 * arrives.
 */
package io.mpos.accessories.miura.chains.unsolicited;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.accessories.miura.chains.listener.KeyEventListener;
import io.mpos.accessories.miura.messages.MiuraMessage;
import io.mpos.accessories.miura.messages.command.SetLockCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseKeyboardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class KeyboardStatusChainHandler extends AbstractMiuraChainHandler {

    private final KeyEventListener keyEventListener;

    /**
     * Set as soon as the first keyboard-status response arrives, before its acknowledgement is
     * checked, so even a failed response blocks later ones.
     */
    private boolean keyboardStatusReceived = false;

    public KeyboardStatusChainHandler(MiuraPaymentAccessory accessory, ChainCompletionListener listener, KeyEventListener keyEventListener) {
        super(accessory, listener);
        this.keyEventListener = keyEventListener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseKeyboardStatus.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public void start() {
        // Lock on start
        MiuraMessage message = (new SetLockCommand(true)).toMessage();
        accessory.sendData(message.serialize());
    }

    @Override
    public void processResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedKeyPressed) {

            MiuraUnsolicitedKeyPressed wrapped = (MiuraUnsolicitedKeyPressed) response;

            if (!isAcknowledged(response)) {
                Log.t("MiuraKeyPressedUnsolicitedChainHandler", "KeyboardStatusUnsolicited received illegal message: ", wrapped.serialize());
                // An unacknowledged key press is logged and dropped; the chain is not failed.
                return;
            }

            AccessoryKeyEvent keyEvent = AccessoryKeyEvent.UNKNOWN;
            // 27 maps to CANCEL, 13 to OK, 0 to NUMERIC, -126 to BACK and -1 to UNKNOWN. A code of
            // 5, for example, hits default, is logged, stays UNKNOWN and is still sent to the
            // listener.
            switch (wrapped.getKeyCode()) {
                case -1:
                    keyEvent = AccessoryKeyEvent.UNKNOWN;
                    break;
                case 27:
                    keyEvent = AccessoryKeyEvent.CANCEL;
                    break;
                case 0:
                    keyEvent = AccessoryKeyEvent.NUMERIC;
                    break;
                case -126:
                    keyEvent = AccessoryKeyEvent.BACK;
                    break;
                case 13:
                    keyEvent = AccessoryKeyEvent.OK;
                    break;
                default:
                    Log.t("MiuraKeyPressedUnsolicitedChainHandler", "Got unknown wrapped.getKey() value: " + wrapped.getKeyCode());
                    break;
            }
            if (this.keyEventListener != null) {
                this.keyEventListener.onKeyEvent(KeyboardStatusChainHandler.this, keyEvent);
            }
        } else {
            // this is the final message
            if (keyboardStatusReceived == true) {
                // Once the first response has been seen, this branch ignores any further response.
                return;
            } else if (response instanceof MiuraResponseKeyboardStatus) {
                // Marked before the acknowledgement check, unlike the battery handler, so a second
                // response is ignored even after a failure.
                keyboardStatusReceived = true;
                if (isAcknowledged(response) == false) {
                    fail();
                    return;
                }
                if (this.listener != null) {
                    this.listener.onChainCompleted(KeyboardStatusChainHandler.this);
                }
            }
        }
    }

    @Override
    public void abort() {

    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void notifyError(DefaultMposError error) {
        // Errors go to the completion listener; the key-event listener hears only key events.
        if (this.listener != null) {
            this.listener.onError(this, error);
        }
    }

}
