/*
 * Runs one accessory interaction at a time. Each request method fails at once with an
 * ACCESSORY_BUSY error while the current task is still running. Otherwise it builds a task for the
 * accessory, records it as the current task and starts it. isBusy and abort both read that single
 * current-task field, so abort always targets the most recently started task. A finished task left
 * in the field does not block new requests, because busy status comes from the task's own
 * isRunning.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;

public final class MiuraInteractionComponent implements InteractionComponent {

	private MiuraPaymentAccessory accessory;
	/**
	 * The last task started. It is never cleared when the task finishes, so busy status must ask
	 * the task whether it is running instead of checking for null.
	 */
	private InteractionTask currentTask;

	public MiuraInteractionComponent(MiuraPaymentAccessory accessory){
		this.accessory = accessory;
	}

	@Override
	public final void askForNumber(AskForNumberInteractionParameters parameters, AskForNumberListener listener) {
		InteractionTask task;

		// A rejected request is reported only to its own listener; the running task and the
		// current-task field are left untouched.
		if (isBusy()){
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
			return;
		}

		task = new AskForNumberInteraction(accessory, parameters, listener);
		// The task is recorded before start() so that isBusy() and abort() already refer to it
		// once it begins.
		currentTask = task;
		task.start();
	}

	@Override
	public final void askForConfirmation(AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener) {
		InteractionTask task;

		if (isBusy()){
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
			return;
		}

		task = new ConfirmationInteraction(accessory, parameters, listener);
		currentTask = task;
		task.start();
	}

	@Override
	public final void displayText(String[] text, GenericInteractionComponentListener listener) {
		InteractionTask task;

		if (isBusy()){
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
			return;
		}

		task = new DisplayTextComponent(accessory, text, listener);
		currentTask = task;
		task.start();
	}

	@Override
	public final void displayIdleScreen(GenericInteractionComponentListener listener) {
		InteractionTask task;

		if (isBusy()){
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
			return;
		}

		task = new DisplayIdleScreenComponent(accessory, listener);
		currentTask = task;
        task.start();
	}

	/**
	 * Card-data request that uses the same busy check and current-task handling as the other
	 * request methods.
	 */
	public final void askForCardDataWithParameters(AskForCardDataParameters parameters, AskForCardDataListener listener) {
		InteractionTask task;

        if (isBusy()){
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
            return;
        }

        task = new CardDataInteraction(this.accessory, parameters, listener);
        this.currentTask = task;
        task.start();
	}

	@Override
	public final AccessoryComponentType getType() {
		return AccessoryComponentType.INTERACTION;
	}

	@Override
	public final boolean isBusy() {
		// Busy only when a task exists and reports that it is running; null means no request has
		// started yet.
		boolean isBusy = false;

		if (currentTask != null && currentTask.isRunning()){
			isBusy = true;
		}

		return isBusy;
	}

	@Override
	public final void abort() {
        // Does nothing if no task was ever started; otherwise cancel() goes to the last task,
        // whether or not it is still running.
        if (currentTask != null){
            currentTask.cancel();
        }
	}
}
