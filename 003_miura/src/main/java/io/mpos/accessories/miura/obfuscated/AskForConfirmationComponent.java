/*
 * Shows a prompt on a Miura display and waits for one of the allowed confirmation keys. start
 * displays the text and, once it is shown and the task was not cancelled, chains a KeyboardHandler
 * whose events pass through handleKey. Every outcome goes through finish, which may restore the
 * idle screen first, and then deliver. deliver resets state and reports failure, the pressed key,
 * or an abort, in that order of priority.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationServer;

public final class AskForConfirmationComponent implements InteractionTask {
    private AskForConfirmationInteractionParameters parameters;
    private AskForConfirmationListener listener;
    MiuraPaymentAccessory accessory;
    private boolean started;
    private boolean aborted;
    private KeyboardHandler handler;

    public AskForConfirmationComponent(MiuraPaymentAccessory accessory, AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public final void start() {
        this.started = true;
        String[] prompt = this.parameters.getPrompt();
        // Centering uses the display module's line width, so it is done here against the connected
        // accessory.
        if (this.parameters.isCenterText()) {
            prompt = LocalizationServer.centerArrayLines(prompt, this.accessory.getDisplayModule().getLineWidth());
        }

        this.accessory.getDisplayModule().displayText(prompt, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, text) -> {
            // The display callback can arrive after cancel or after an error has ended the task.
            // This check keeps a keyboard handler from being chained for a task that is already
            // over.
            if (this.started && !aborted) {
                this.handler = new KeyboardHandler(this.accessory, new AskForConfirmationKeyboardListener(this), (responseHandler, event) -> {
                    // Each keyboard event maps to the ConfirmationKey of the same name; there is
                    // no default branch, so any other event is ignored.
                    switch (event) {
                        case OK:
                            this.handleKey(ConfirmationKey.OK, responseHandler);
                            break;
                        case CANCEL:
                            this.handleKey(ConfirmationKey.CANCEL, responseHandler);
                            break;
                        case BACK:
                            this.handleKey(ConfirmationKey.BACK, responseHandler);
                            break;
                        case NUMERIC:
                            this.handleKey(ConfirmationKey.NUMERIC, responseHandler);
                    }
                });
                this.accessory.addAndSetupChainHandler(this.handler);
            }
        }, (accessory, error) -> {
            // A failed display ends the task with that error and no key.
            this.finish(null, error);
        }));
    }

    @Override
    public final void cancel() {
        if (this.started && !this.aborted) {
            this.aborted = true;
            if (this.handler != null) {
                // Only the keyboard handler is detached. If the prompt is still being displayed,
                // no handler exists yet and the display callback's check stops one from being
                // added.
                this.accessory.removeChainHandler(this.handler);
            }

            // A null key with a null error makes deliver report an abort.
            this.finish(null, null);
        }
    }

    @Override
    public final boolean isRunning() {
        return this.started;
    }

    private void handleKey(ConfirmationKey key, MiuraResponseHandler responseHandler) {
        // Keys outside the allowed set are ignored and the handler stays chained, so the user can
        // press again. For example, with only OK allowed, pressing CANCEL does nothing.
        if (this.parameters.getConfirmationKeys().contains(key)) {
            this.accessory.removeChainHandler(responseHandler);
            this.finish(key, null);
        }

    }

    final void finish(ConfirmationKey key, MposError error) {
        // The idle-screen result does not change the outcome: both callbacks deliver the same key
        // and error.
        if (!this.parameters.isShowIdleScreen()) {
            this.deliver(key, error);
        } else {
            this.accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public final void success(Accessory accessory) {
                    AskForConfirmationComponent.this.deliver(key, error);
                }

                @Override
                public final void failure(Accessory accessory, MposError reason) {
                    AskForConfirmationComponent.this.deliver(key, error);
                }
            });
        }

    }

    private void deliver(ConfirmationKey key, MposError error) {
        // State is reset before the listener runs, so isRunning already returns false inside the
        // callback.
        this.reset();
        if (error != null) {
            this.listener.failure(error);
        } else if (key != null) {
            this.listener.success(key);
        } else {
            this.listener.aborted();
        }

    }

    /**
     * No handler removal happens here; handleKey and cancel detach the keyboard handler themselves
     * before finishing.
     */
    private void reset() {
        this.started = false;
        this.aborted = false;
        this.handler = null;
    }
}
