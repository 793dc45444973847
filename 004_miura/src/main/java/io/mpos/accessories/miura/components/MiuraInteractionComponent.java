/*
 * Runs reader prompts one at a time, each as an InteractionTask built for the request. Every
 * public request first checks isBusy. While the current task reports busy, the new request is
 * refused through its own listener with ACCESSORY_BUSY; otherwise the task field is replaced and
 * the new task started. The field keeps the last task after it finishes, so busyness is always
 * asked of that task rather than tracked here.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;

public final class MiuraInteractionComponent implements InteractionComponent {

    private MiuraPaymentAccessory accessory;
    /**
     * Most recent task; null until the first request, then kept until replaced.
     */
    private InteractionTask task;

    public MiuraInteractionComponent(final MiuraPaymentAccessory accessory) {
        super();
        this.accessory = accessory;
    }

    @Override
    public void askForNumber(final AskForNumberInteractionParameters parameters,
                             final AskForNumberListener listener) {
        if (this.isBusy()) {
            // The refused request gets the error at once and the running task stays in place.
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
        } else {
            // Assigned before start so isBusy and abort already see the new task while it starts.
            this.task = new AskForNumberComponent(this.accessory, parameters, listener);
            this.task.start();
        }
    }

    @Override
    public void askForConfirmation(final AskForConfirmationInteractionParameters parameters,
                                   final AskForConfirmationListener listener) {
        if (this.isBusy()) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
        } else {
            this.task = new AskForConfirmationComponent(this.accessory, parameters, listener);
            this.task.start();
        }
    }

    @Override
    public void displayText(final String[] localizedText,
                            final GenericInteractionComponentListener listener) {
        if (this.isBusy()) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
        } else {
            this.task = new DisplayTextComponent(this.accessory, localizedText, listener);
            this.task.start();
        }
    }

    @Override
    public void displayIdleScreen(final GenericInteractionComponentListener listener) {
        if (this.isBusy()) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
        } else {
            this.task = new DisplayIdleScreenComponent(this.accessory, listener);
            this.task.start();
        }
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.INTERACTION;
    }

    @Override
    public boolean isBusy() {
        // False with no task yet, otherwise whatever the last task says.
        return this.task != null && this.task.isBusy();
    }

    @Override
    public void abort() {
        // With no task ever started abort does nothing; otherwise cancel goes to the last task,
        // whether or not it is still running.
        if (this.task != null) {
            this.task.cancel();
        }
    }

}
