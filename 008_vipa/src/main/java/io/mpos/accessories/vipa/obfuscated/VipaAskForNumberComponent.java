/*
 * Runs a number entry on the terminal as a sequence of one-shot handlers on the shared chain.
 * start() queues a handler that switches card detection off, and however that ends, askForNumber()
 * queues the numeric-entry handler, whose result goes to the listener. currentState holds the
 * handler now on the chain and is null before start and after the entry ends, which is what
 * isRunning() reports. abort() swaps the current handler for a reset command, or, with nothing
 * running, reports a user abort to the listener at once.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.MposError;

/**
 * Subcomponent asking for a number: the card detection is switched off, then the terminal takes the number
 * (VipaGetNumericDataHandler); an abort resets the terminal.
 */
public final class VipaAskForNumberComponent implements InteractionTask {
    /**
     * Must always name the handler now on the chain, since abort() removes exactly this one.
     */
    private VipaCommandModule currentState;
    private final VipaAccessoryHandlerChain handlerChain;
    private final AskForNumberInteractionParameters parameters;
    private final VipaAccessoryIo accessory;
    AskForNumberListener listener;

    public VipaAskForNumberComponent(final VipaAccessoryHandlerChain handlerChain,
                                     final AskForNumberInteractionParameters parameters,
                                     final VipaAccessoryIo accessory,
                                     final AskForNumberListener listener) {
        this.handlerChain = handlerChain;
        this.parameters = parameters;
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void start() {
        this.currentState = new VipaDisableCardDetectionHandler(this.accessory, new OperationListener() {
            @Override
            public void onSuccess(final VipaCommandModule operation) {
                handlerChain.removeHandler(operation);
                askForNumber();
            }

            @Override
            public void onFailure(final VipaCommandModule operation, final MposError error) {
                // A failure is handled like success, so the number is still asked for even if card
                // detection could not be switched off.
                handlerChain.removeHandler(operation);
                askForNumber();
            }
        });
        this.handlerChain.addOneShotHandler(this.currentState);
    }

    @Override
    public void abort() {
        if (this.currentState == null) {
            this.listener.aborted(AbortReason.USER_ABORTED);
            return;
        }
        this.handlerChain.removeHandler(this.currentState);
        // The reset's outcome goes to BClosure2, which gets this component.
        this.currentState = new VipaSingleCommandHandler(new ResetCommand(), this.accessory, new BClosure2(this));
        this.handlerChain.addOneShotHandler(this.currentState);
    }

    @Override
    public boolean isRunning() {
        return this.currentState != null;
    }

    private void askForNumber() {
        this.currentState = new VipaGetNumericDataHandler(this.parameters, this.accessory, new AbortReasonListener<String>() {
            @Override
            public void onSuccess(final VipaCommandModule source, final String number) {
                clearHandler(source);
                listener.success(number);
            }

            @Override
            public void onAborted(final VipaCommandModule source, final AbortReason reason) {
                clearHandler(source);
                listener.aborted(reason);
            }

            @Override
            public void onFailure(final VipaCommandModule source, final MposError error) {
                clearHandler(source);
                listener.failure(error);
            }
        });
        this.handlerChain.addOneShotHandler(this.currentState);
    }

    /**
     * Nulling the state makes isRunning() false, so a later abort() reports to the listener
     * directly instead of sending a reset.
     */
    void clearHandler(final VipaCommandModule handler) {
        this.handlerChain.removeHandler(handler);
        this.currentState = null;
    }
}
