/*
 * Reads card data as a two-step sequence on the handler chain: a handler first disables card
 * detection, then, whether that succeeds or fails, a CardDataModule runs and its success, abort or
 * failure is forwarded to the caller's listener. currentState holds the single one-shot handler
 * this component has registered and is null when idle, which is what isRunning reports. An abort
 * replaces the running handler with a reset command and reports USER_ABORTED, or the reset's
 * error, once the reset finishes. clearCurrent unregisters the handler and re-arms abort, and
 * every outcome path calls it before notifying the listener.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;

/**
 * Subcomponent reading card data.
 */
public final class VipaAskForCardDataComponent implements InteractionTask {
    /**
     * The one handler currently registered on the chain by this component; null before start and
     * after any outcome has been reported.
     */
    private VipaCommandModule currentState;
    private final VipaAccessoryIo accessory;
    private final VipaAccessoryHandlerChain handlerChain;
    private final AskForCardDataParameters parameters;
    AskForCardDataListener listener;
    /**
     * Set when an abort starts a reset and cleared by clearCurrent, so repeated abort calls during
     * the reset are ignored.
     */
    private boolean aborted;

    public VipaAskForCardDataComponent(final VipaAccessoryIo accessory,
                                       final VipaAccessoryHandlerChain handlerChain,
                                       final AskForCardDataParameters parameters,
                                       final AskForCardDataListener listener) {
        this.handlerChain = handlerChain;
        this.parameters = parameters;
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void start() {
        // Disabling card detection comes first; only its callback starts the card-data step, so
        // the two handlers are never registered together.
        this.currentState = new VipaDisableCardDetectionHandler(this.accessory,
            new OperationListener() {
                @Override
                public void onSuccess(final VipaCommandModule operation) {
                    VipaAskForCardDataComponent.this.handlerChain.removeHandler(operation);
                    VipaAskForCardDataComponent.this.askForCardData();
                }

                @Override
                public void onFailure(final VipaCommandModule operation, final MposError error) {
                    String.format("Failed to disable terminal interfaces. Error message: '%s'.", error.getInfo());
                    VipaAskForCardDataComponent.this.handlerChain.removeHandler(operation);
                    VipaAskForCardDataComponent.this.askForCardData();
                }
        });
        this.handlerChain.addOneShotHandler(this.currentState);
    }


    @Override
    public void abort() {
        Log.i("VipaAskForCardDataSubComponent",
                "Abort ask for card data command");
        if (aborted) {
            /*
             * Already aborted, do not abort again.
             */
            return;
        }

        if (this.currentState != null) {
            this.aborted = true;
            /*
             * Abort the current operation
             */
            this.handlerChain.removeHandler(this.currentState);

            this.currentState = new VipaSingleCommandHandler(new ResetCommand(),
                this.accessory, new OperationListener() {

                @Override
                public void onSuccess(final VipaCommandModule operation) {
                    // Clears the reset handler and the aborted flag before notifying, so isRunning
                    // is already false inside the listener.
                    clearCurrent();
                    VipaAskForCardDataComponent.this.listener.aborted(AbortReason.USER_ABORTED);
                }

                @Override
                public void onFailure(final VipaCommandModule operation, final MposError error) {
                    clearCurrent();
                    /*
                     * The command failed. Pass on failure.
                     */
                    VipaAskForCardDataComponent.this.listener.failure(error);
                }

            });
            this.handlerChain.addOneShotHandler(this.currentState);
        } else {
            // Nothing is running, so no reset is sent and the abort is reported to the listener
            // immediately.
            clearCurrent();
            VipaAskForCardDataComponent.this.listener.aborted(AbortReason.USER_ABORTED);
        }

    }

    @Override
    public boolean isRunning() {
        return this.currentState != null;
    }

    /**
     * Wraps the caller's listener so that each outcome first unregisters the module through
     * clearCurrent and then forwards the result unchanged.
     */
    private void askForCardData() {
        this.currentState = new CardDataModule(
                this.parameters, this.accessory,
                new AskForCardDataListener() {

                    @Override
                    public void success(final CardData result) {
                        clearCurrent();
                        VipaAskForCardDataComponent.this.listener.success(result);
                    }

                    @Override
                    public void aborted(final AbortReason reason) {
                        clearCurrent();
                        VipaAskForCardDataComponent.this.listener.aborted(reason);
                    }

                    @Override
                    public void failure(final MposError error) {
                        clearCurrent();
                        VipaAskForCardDataComponent.this.listener.failure(error);
                    }
                });
        this.handlerChain.addOneShotHandler(this.currentState);
    }

    /**
     * Also resets the aborted flag, which is what allows a later abort to run again after an
     * outcome.
     */
    void clearCurrent() {
        this.aborted = false;
        if (this.currentState != null) {
            this.handlerChain.removeHandler(this.currentState);
            this.currentState = null;
        }
    }
}
