/*
 * Serves the interaction requests of one MIURA accessory by running one task at a time. Each
 * request method first calls isBusy. If a task is still running, the listener gets an
 * ACCESSORY_BUSY failure at once and nothing else happens. Otherwise a new task is built from the
 * accessory, the parameters and the listener, stored as currentTask and started. The single
 * currentTask field is the only shared state: isBusy reads it and abort cancels whatever it holds.
 */
package io.mpos.accessories.miura.obfuscated;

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

/**
 * The Interaction Component for the MIURA accessory.
 * <p>
 * Only one {@link InteractionTask} may run at a time; further requests fail while a task is ongoing.
 */

public final class MiuraInteractionComponent implements InteractionComponent {
	
	/**
	 * Passed unchanged to every task this component builds.
	 */
	private MiuraPaymentAccessory accessory;
	
	/**
	 * The task started most recently. It is not cleared when the task ends, so a finished task
	 * stays here until the next request replaces it.
	 */
	private InteractionTask currentTask;
	
	// public methods
	
	/**
	 * Constructs a {@link MiuraInteractionComponent} for the given MIURA implementation extension {@link
	 * MiuraPaymentAccessory}.
	 */
	public MiuraInteractionComponent(MiuraPaymentAccessory accessory) {
		this.accessory = accessory;
	}
	
	@Override
	public final void askForNumber(AskForNumberInteractionParameters parameters, AskForNumberListener listener) {
		if (isBusy()) {
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
		} else {
			// Stored before start so that isBusy and abort already see this task while start runs.
			currentTask = new AskForNumberComponent(accessory, parameters, listener);
			currentTask.start();
		}
	}
	
	@Override
	public final void askForConfirmation(AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener) {
		if (isBusy()) {
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
		} else {
			currentTask = new AskForConfirmationComponent(accessory, parameters, listener);
			currentTask.start();
		}
	}
	
	@Override
	public final void displayText(String[] text, GenericInteractionComponentListener listener) {
		if (isBusy()) {
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
		} else {
			currentTask = new DisplayTextComponent(accessory, text, listener);
			currentTask.start();
		}
	}
	
	@Override
	public final void displayIdleScreen(GenericInteractionComponentListener listener) {
		if (isBusy()) {
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
		} else {
			currentTask = new DisplayIdleScreenComponent(accessory, listener);
			currentTask.start();
		}
	}
	
	public final void askForCardDataWithParameters(AskForCardDataParameters parameters, AskForCardDataListener listener) {
		if (isBusy()) {
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
		} else {
			currentTask = new AskForCardDataComponent(accessory, parameters, listener);
			currentTask.start();
		}
	}
	
	@Override
	public final AccessoryComponentType getType() {
		return AccessoryComponentType.INTERACTION;
	}
	
	@Override
	public final boolean isBusy() {
		// A null field means no request has been made yet; a task that has stopped running counts
		// as idle.
		if (currentTask != null && currentTask.isRunning()) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public final void abort() {
		// Cancel is called on the last task even if it has already finished; before any request
		// this does nothing.
		if (currentTask != null) {
			currentTask.cancel();
		}
	}
}
