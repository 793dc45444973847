/*
 * Waits for the reader's own card-status and key-press messages until the card is gone or the user
 * cancels. start sends no command, so the chain only reacts to messages the reader pushes. A
 * card-status message showing no card completes the chain through the completion listener. A key
 * press with code 27 reports USER_CANCELED through the cancel listener. An unacknowledged message
 * of either kind goes to fail(), while card-present messages and other key codes are ignored and
 * the chain keeps waiting.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.CancelListener;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class WaitForCardRemovalChain extends AbstractMiuraChainHandler {

    /**
     * Receives the user-cancel report; when null, a cancel key press is only logged.
     */
    private CancelListener cancelListener;

    public WaitForCardRemovalChain(MiuraPaymentAccessory accessory, ChainCompletionListener listener, CancelListener cancelListener) {
        super(accessory, listener);
        this.cancelListener = cancelListener;
    }

    /**
     * Returns at once without sending anything; all progress comes from processResponse.
     */
    @Override
    public void start() {

    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public void processResponse(MiuraResponse response) {

        if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            MiuraUnsolicitedCardStatusChanged wrapped = (MiuraUnsolicitedCardStatusChanged) response;

            if (isAcknowledged(response) == false) {
                fail();
                return;
            }

            // A status that still shows a card present falls through to the end of the method,
            // leaving the chain waiting for the next message.
            if (wrapped.isCardPresent() == false) {
                if (listener != null) {
                    listener.onChainCompleted(WaitForCardRemovalChain.this);
                }
                return;
            }
        } else if (response instanceof MiuraUnsolicitedKeyPressed) {
            Log.t("MiuraWaitForCardRemovalChainHandler", "got abort from card");
            MiuraUnsolicitedKeyPressed wrapped = (MiuraUnsolicitedKeyPressed) response;

            if (isAcknowledged(response) == false) {
                Log.t("MiuraWaitForCardRemovalChainHandler", "waitForCardRemovalChain received illegal message: ", response.serialize());
                fail();
                return;
            }

            // 27 is the cancel key
            if (wrapped.getKeyCode() == 27) {
                Log.t("MiuraWaitForCardRemovalChainHandler", "got cancel/abort key during wait");
                // Only the cancel listener hears of the cancel; the completion listener is not
                // called on this path.
                if (this.cancelListener != null) {
                    this.cancelListener.onCancelled(WaitForCardRemovalChain.this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
                }
            }
        }
    }

    /**
     * Errors go to the completion listener, never to the cancel listener.
     */
    @Override
    protected void notifyError(DefaultMposError error) {
        if (this.listener != null) {
            this.listener.onError(WaitForCardRemovalChain.this, error);
        }
    }

}
