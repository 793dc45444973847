/*
 * Collects the card number, expiry date and CVV through a secure data prompt on the reader and
 * hands them to an AskForCardDataListener. start queues a SecureDataChainHandler with three
 * prompts. That handler reports back through the InitializationListener methods, which build the
 * result, reset state and notify the listener. cancel queues an AbortCommandHandler, whose
 * ResultListener callbacks only detach it, or reports at once when no handler exists. reset
 * detaches the secure handler whenever one is set.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.chain.AbortCommandHandler;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.chain.SecureDataChainHandler;
import io.mpos.accessories.miura.obfuscated.CardDisplayField;
import io.mpos.accessories.miura.obfuscated.InitializationListener;
import io.mpos.accessories.miura.obfuscated.MiuraReadCardDataCommand.CardDataField;
import io.mpos.accessories.miura.obfuscated.MiuraReadCardDataCommand.CardDataPrompt;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

public class CardDataInteraction implements InitializationListener, ResultListener, InteractionTask {
    private final MiuraPaymentAccessory accessory;
    private final AskForCardDataParameters parameters;
    private final AskForCardDataListener listener;
    private boolean started;
    private boolean aborting;
    private SecureDataChainHandler handler;

    public CardDataInteraction(MiuraPaymentAccessory accessory, AskForCardDataParameters parameters, AskForCardDataListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public final void start() {
        started = true;
        // Each prompt ties a card field to the display field codes it is shown in; the PAN spans
        // two display lines, and only the CVV prompt passes true as its last argument.
        CardDataPrompt[] requests = new CardDataPrompt[]{
                new CardDataPrompt(CardDataField.PAN, new int[]{CardDisplayField.CARD_NUMBER_FIRST_LINE.getCode(), CardDisplayField.CARD_NUMBER_SECOND_LINE.getCode()}, false),
                new CardDataPrompt(CardDataField.EXPIRY_DATE_MMYY, new int[]{CardDisplayField.EXPIRY_DATE_MMYY.getCode()}, false),
                new CardDataPrompt(CardDataField.CVV, new int[]{CardDisplayField.CVV.getCode()}, true)
        };
        handler = new SecureDataChainHandler(accessory, requests, this);
        accessory.addAndSetupChainHandler(handler);
    }

    @Override
    public final void cancel() {
        // Ignored before start and while an abort is pending.
        if (!started || aborting) {
            return;
        }

        aborting = true;
        // Without a handler, the outcome goes through fail, after the idle screen when one is
        // requested, whether or not that display call succeeds.
        if (handler != null) {
            AbortCommandHandler abortHandler = new AbortCommandHandler(accessory, this);
            accessory.addAndSetupChainHandler(abortHandler);
        } else {
            if (!parameters.isShowIdleScreen()) {
                fail(null);
            } else {
                accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                    @Override
                    public final void success(Accessory accessory) {
                        fail(null);
                    }

                    @Override
                    public final void failure(Accessory accessory, MposError mposError) {
                        fail(null);
                    }
                });
            }
        }
    }

    @Override
    public final boolean isBusy() {
        return started;
    }

    final void fail(MposError error) {
        // Reset comes before the callback, so the listener sees the interaction as idle.
        reset();
        listener.failure(error);
    }

    private void reset() {
        started = false;
        aborting = false;
        // Detaching here covers the data, finished and error endings alike.
        if (handler != null) {
            accessory.removeChainHandler(handler);
        }
        handler = null;
    }

    /**
     * Called with the entered values, which are wrapped unchanged in DefaultCardData.
     */
    @Override
    public void onInitialized(String pan, String expiryDateMmyy, String cvv) {
        DefaultCardData cardData = new DefaultCardData(pan, expiryDateMmyy, cvv);
        reset();
        listener.success(cardData);
    }

    /**
     * Finishing without data is reported as a user abort.
     */
    @Override
    public void onFinished() {
        reset();
        listener.aborted(AbortReason.USER_ABORTED);
    }

    @Override
    public void onError(MposError error) {
        fail(error);
    }

    /**
     * These are the AbortCommandHandler's callbacks: it is only detached, and no result is
     * delivered from here.
     */
    @Override
    public void onSuccess(AbstractMiuraHandler chainHandler) {
        accessory.removeChainHandler(chainHandler);
    }

    @Override
    public void onError(AbstractMiuraHandler chainHandler, MposError error) {
        accessory.removeChainHandler(chainHandler);
    }
}
