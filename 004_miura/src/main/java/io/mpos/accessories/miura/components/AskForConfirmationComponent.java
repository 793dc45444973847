/*
 * Shows a confirmation prompt on the accessory display and waits for one of the allowed keys.
 * start() displays the prompt lines, centered if requested, and once the text is shown registers a
 * KeyboardHandler on the accessory's handler chain. A matching key, a display or handler error, or
 * cancel() all lead into finish(). finish() may show the idle screen first and then calls
 * complete(), which resets the shared running, cancelling and chainHandler state and reports one
 * of failure, success or aborted to the listener.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.KeyEventHandler;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.chain.handlers.KeyboardHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.localization.LocalizationServer;

public final class AskForConfirmationComponent implements InteractionTask {

    /**
     * Supplies the prompt lines, the centering flag, the accepted keys and whether the idle screen
     * follows; read in start, in the key callback and in finish.
     */
    AskForConfirmationInteractionParameters prompt;

    MiuraPaymentAccessory accessory;
    private AskForConfirmationListener listener;
    /**
     * Set only after the prompt text has been displayed and cleared again in complete, so cancel
     * removes it from the chain only when it exists.
     */
    KeyboardHandler chainHandler;

    /**
     * running spans start to complete. cancelling blocks a second cancel and stops the display
     * callback from registering a key handler once cancel has begun.
     */
    private boolean running;
    boolean cancelling;

    public AskForConfirmationComponent(final MiuraPaymentAccessory accessory, final AskForConfirmationInteractionParameters prompt,
                                       final AskForConfirmationListener listener) {
        this.accessory = accessory;
        this.prompt = prompt;
        this.listener = listener;
    }

    @Override
    public final void start() {
        // Set before the display call so isBusy is true and cancel is accepted while the text is
        // still being shown.
        running = true;

        String[] strings = prompt.getPrompt();

        if (prompt.isCenterText()) {
            // Centering depends on the line width reported by the connected device's display
            // module.
            strings = LocalizationServer.centerArrayLines(strings, accessory.getDisplayModule().getLineWidth());
        }

        accessory.getDisplayModule().displayText(strings, new GenericOperationSuccessFailureListener() {
            @Override
            public void onOperationFailure(final Object data, final MposError error) {
                finish(null, error);
            }

            @Override
            public void onOperationSuccess(final Object data, final Object extra) {
                // If cancel ran while the text was being displayed, no key handler is created,
                // because cancel has already reported the abort.
                if (running && !cancelling) {
                    chainHandler = new KeyboardHandler(accessory, new ResultListener() {
                        // The task finishes on key events or errors, so a successful handler
                        // result needs no action.
                        @Override
                        public void onSuccess(final AbstractMiuraHandler handler) {
                        }

                        @Override
                        public void onError(final AbstractMiuraHandler handler, final MposError error) {
                            accessory.removeChainHandler(handler);
                            finish(null, error);
                        }
                    }, new KeyEventHandler() {
                        @Override
                        public void onKeyEvent(AbstractMiuraHandler handler, AccessoryKeyEvent accessoryKeyEvent) {
                            // A key missing from the prompt's confirmation keys is ignored and the
                            // handler stays registered, so the user can keep pressing. For
                            // example, with only OK and CANCEL allowed, BACK does nothing.
                            switch (accessoryKeyEvent) {
                                case OK:
                                    if (prompt.getConfirmationKeys().contains(ConfirmationKey.OK)) {
                                        accessory.removeChainHandler(handler);
                                        finish(ConfirmationKey.OK, null);
                                    }
                                    break;
                                case CANCEL:
                                    if (prompt.getConfirmationKeys().contains(ConfirmationKey.CANCEL)) {
                                        accessory.removeChainHandler(handler);
                                        finish(ConfirmationKey.CANCEL, null);
                                    }
                                    break;
                                case BACK:
                                    if (prompt.getConfirmationKeys().contains(ConfirmationKey.BACK)) {
                                        accessory.removeChainHandler(handler);
                                        finish(ConfirmationKey.BACK, null);
                                    }
                                    break;
                                case NUMERIC:
                                    if (prompt.getConfirmationKeys().contains(ConfirmationKey.NUMERIC)) {
                                        accessory.removeChainHandler(handler);
                                        finish(ConfirmationKey.NUMERIC, null);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    // Adds the handler to the accessory chain and sets it up, so it starts
                    // receiving key events.
                    accessory.addAndSetupChainHandler(chainHandler);
                }

            }
        });
    }

    @Override
    public final void cancel() {
        // Ignored when no prompt is running or a cancel is already under way, so repeated calls
        // report aborted only once.
        if (running && !cancelling) {
            cancelling = true;
            if (chainHandler != null) {
                accessory.removeChainHandler(chainHandler);
            }
            // A null key with no error makes complete report aborted.
            finish(null, null);
        }

    }

    @Override
    public final boolean isBusy() {
        return running;
    }

    /**
     * The key and error are passed on unchanged whether or not the idle screen is shown first.
     */
    final void finish(ConfirmationKey input, MposError error) {
        if (!prompt.isShowIdleScreen()) {
            complete(input, error);
        } else {
            accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public void success(final Accessory accessory) {
                    complete(input, error);
                }

                @Override
                public void failure(final Accessory accessory, final MposError idleScreenError) {
                    // the original result is reported even if the idle screen could not be shown
                    complete(input, error);
                }
            });
        }

    }

    final void complete(ConfirmationKey input, MposError error) {
        // State is reset before the listener runs, so a new start from inside the listener
        // callback is not undone by this reset.
        running = false;
        cancelling = false;
        chainHandler = null;
        // An error wins over a key; a null key without an error is reported as aborted.
        if (error != null) {
            listener.failure(error);
        }
        else if (input != null) {
            listener.success(input);
        }
        else {
            listener.aborted();
        }
    }
}
