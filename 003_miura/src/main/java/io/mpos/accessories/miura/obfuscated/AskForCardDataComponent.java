/*
 * Runs a secure card-data entry on a Miura accessory. start builds three prompts (card number over
 * two display lines, expiry as MMYY, and CVV) and chains a SecureDataHandler, whose initialization
 * listener reports the result. The started and aborted flags make cancel act at most once per run.
 * reset clears those flags and detaches the handler, and the helper listeners call fail or reset
 * before they notify the caller.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;

public final class AskForCardDataComponent implements InteractionTask {
    private final AskForCardDataParameters parameters;
    final AskForCardDataListener listener;
    final MiuraPaymentAccessory accessory;
    private boolean aborted;
    private boolean started;
    private SecureDataHandler handler;

    public AskForCardDataComponent(MiuraPaymentAccessory accessory, AskForCardDataParameters parameters,
                                   AskForCardDataListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public final void start() {
        this.started = true;
        // Each prompt pairs a card field with the display codes it is shown on. The boolean is
        // true only for the CVV entry.
        MiuraReadCardDataCommand.CardDataPrompt[] prompts = new MiuraReadCardDataCommand.CardDataPrompt[] {
            new MiuraReadCardDataCommand.CardDataPrompt(MiuraReadCardDataCommand.CardDataField.PAN, new int[] {
                CardDisplayField.CARD_NUMBER_FIRST_LINE.getCode(), CardDisplayField.CARD_NUMBER_SECOND_LINE.getCode() }, false),
            new MiuraReadCardDataCommand.CardDataPrompt(MiuraReadCardDataCommand.CardDataField.EXPIRY_DATE_MMYY, new int[] {
                CardDisplayField.EXPIRY_DATE_MMYY.getCode() }, false),
            new MiuraReadCardDataCommand.CardDataPrompt(MiuraReadCardDataCommand.CardDataField.CVV, new int[] {
                CardDisplayField.CVV.getCode() }, true) };

        this.handler = new SecureDataHandler(this.accessory, prompts,
            new AskForCardDataInitializationListener(this));
        // The handler is stored before it is chained so that cancel sees a non-null handler and
        // reset can later remove it from the chain.
        this.accessory.addAndSetupChainHandler(this.handler);
    }

    @Override
    public final void cancel() {
        // A cancel before start, or a repeated cancel, does nothing, because aborted stays true
        // until reset clears it.
        if (this.started && !this.aborted) {
            this.aborted = true;
            if (this.handler != null) {
                // With a handler chained, the outcome is left to the abort command and the
                // handler's own callbacks. The component's listener is not called from this
                // branch.
                AbortCommand command = new AbortCommand(this.accessory, new AskForCardDataCompletionListener(this));
                this.accessory.addAndSetupChainHandler(command);
            } else {
                DefaultMposError error = null;
                // Without a handler the task fails at once with the error built above, either
                // directly or after the idle screen has been shown, depending on the parameters.
                if (!this.parameters.isShowIdleScreen()) {
                    fail(error);
                } else {
                    this.accessory.getDisplayModule().displayIdleScreen(
                        new AskForCardDataIdleScreenListener(this, error));
                }
            }
        }
    }

    @Override
    public final boolean isRunning() {
        return this.started;
    }

    final void fail(MposError error) {
        reset();
        this.listener.failure(error);
    }

    /**
     * The handler is removed before it is nulled so the next run starts with a clean chain.
     * Clearing both flags lets the same component be started again.
     */
    final void reset() {
        if (this.handler != null) {
            this.accessory.removeChainHandler(this.handler);
        }
        this.started = false;
        this.aborted = false;
        this.handler = null;
    }
}
