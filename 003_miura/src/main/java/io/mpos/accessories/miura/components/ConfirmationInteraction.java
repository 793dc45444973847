/*
 * Shows a prompt on the reader and waits for the user to press one of the allowed confirmation
 * keys. start displays the prompt, centered to the display's line width if requested, with a
 * ConfirmationTextListener that leads to listenForKeys once the prompt is shown, or to
 * onPromptFailed if it cannot be shown. listenForKeys attaches a KeyboardHandler, and onKeyEvent
 * completes only for a key in the allowed set. Every ending passes through completeInteraction,
 * which may show the idle screen first, and then through deliverResult, which resets state and
 * reports failure, success or aborted.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.KeyEventHandler;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.chain.handlers.KeyboardHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.localization.LocalizationServer;

public class ConfirmationInteraction implements KeyEventHandler, ResultListener, InteractionTask {
    MiuraPaymentAccessory accessory;
    /**
     * True from cancel until reset; it keeps listenForKeys from attaching a keyboard handler after
     * a cancel.
     */
    boolean aborting;
    /**
     * The keyboard handler attached while waiting for a key; it is null before the prompt is shown
     * and after reset.
     */
    KeyboardHandler handler;
    private AskForConfirmationInteractionParameters parameters;
    private AskForConfirmationListener listener;
    private boolean started;

    public ConfirmationInteraction(MiuraPaymentAccessory accessory, AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public final void start() {
        started = true;
        String[] prompt = parameters.getPrompt();
        // Centering is done against the display module's line width before the text is sent.
        if (parameters.isCenterText()) {
            prompt = LocalizationServer.centerArrayLines(prompt, accessory.getDisplayModule().getLineWidth());
        }
        accessory.getDisplayModule().displayText(prompt, new ConfirmationTextListener(this));
    }

    @Override
    public final void cancel() {
        if (!started || aborting) {
            return;
        }

        aborting = true;
        // No abort command is sent to the reader here: any keyboard handler is simply detached and
        // the interaction completes as aborted.
        if (handler != null) {
            accessory.removeChainHandler(handler);
        }
        completeInteraction(null, null);
    }

    @Override
    public final boolean isBusy() {
        return started;
    }

    // Called once the prompt is shown; waits for a key press unless the interaction was aborted meanwhile
    void listenForKeys() {
        if (started && !aborting) {
            handler = new KeyboardHandler(accessory, this, this);
            accessory.addAndSetupChainHandler(handler);
        }
    }

    // Called when the prompt could not be shown; the key is not used
    void onPromptFailed(ConfirmationKey key, MposError error) {
        completeInteraction(null, error);
    }

    private void completeInteraction(final ConfirmationKey key, final MposError error) {
        // With the idle screen requested, delivery waits for that display call and keeps the
        // original key and error whatever the call's outcome.
        if (!parameters.isShowIdleScreen()) {
            deliverResult(key, error);
        } else {
            accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public final void success(Accessory accessory) {
                    deliverResult(key, error);
                }

                @Override
                public final void failure(Accessory accessory, MposError mposError) {
                    deliverResult(key, error);
                }
            });
        }
    }

    final void deliverResult(ConfirmationKey key, MposError error) {
        reset();
        // Error is checked first, then key; when both are null the listener gets aborted.
        if (error != null) {
            listener.failure(error);
        } else if (key != null) {
            listener.success(key);
        } else {
            listener.aborted();
        }
    }

    private void reset() {
        started = false;
        aborting = false;
        handler = null;
    }

    /**
     * Success from the keyboard handler needs no action, because results come only from
     * onKeyEvent, cancel or onError.
     */
    @Override
    public void onSuccess(AbstractMiuraHandler chainHandler) {
    }

    @Override
    public void onError(AbstractMiuraHandler chainHandler, MposError error) {
        // A keyboard handler error detaches the handler and ends the interaction with that error.
        accessory.removeChainHandler(chainHandler);
        completeInteraction(null, error);
    }

    @Override
    public void onKeyEvent(AbstractMiuraHandler chainHandler, AccessoryKeyEvent event) {
        // A key outside getConfirmationKeys is ignored and the handler stays attached, so the user
        // can press another key; an allowed key detaches the handler before completing. Events
        // other than these four are ignored as well.
        switch (event) {
            case OK:
                if (parameters.getConfirmationKeys().contains(ConfirmationKey.OK)) {
                    accessory.removeChainHandler(chainHandler);
                    completeInteraction(ConfirmationKey.OK, null);
                }
                return;
            case CANCEL:
                if (parameters.getConfirmationKeys().contains(ConfirmationKey.CANCEL)) {
                    accessory.removeChainHandler(chainHandler);
                    completeInteraction(ConfirmationKey.CANCEL, null);
                }
                return;
            case BACK:
                if (parameters.getConfirmationKeys().contains(ConfirmationKey.BACK)) {
                    accessory.removeChainHandler(chainHandler);
                    completeInteraction(ConfirmationKey.BACK, null);
                }
                return;
            case NUMERIC:
                if (parameters.getConfirmationKeys().contains(ConfirmationKey.NUMERIC)) {
                    accessory.removeChainHandler(chainHandler);
                    completeInteraction(ConfirmationKey.NUMERIC, null);
                }
                return;
        }
    }
}
