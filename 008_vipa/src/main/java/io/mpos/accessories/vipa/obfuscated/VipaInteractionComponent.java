/*
 * Runs interaction tasks on a VIPA accessory one at a time. A card-data or number request creates
 * a new task, stores it as the current task and starts it. If the current task still reports
 * running, the listener gets an ACCESSORY_BUSY failure instead. Confirmation, text display and
 * idle screen requests throw MposRuntimeException with INTERNAL_INCONSISTENCY. abort is forwarded
 * to whichever task was last started.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;

public final class VipaInteractionComponent implements InteractionComponent {

    private final VipaAccessoryIo accessory;
    private final VipaAccessoryHandlerChain sender;
    /**
     * Holds the last task started and stays set after that task ends. Busy state is judged only
     * from its isRunning.
     */
    private InteractionTask currentTask;

	
	public VipaInteractionComponent(VipaAccessoryIo accessory, VipaAccessoryHandlerChain sender) {
		this.accessory = accessory;
		this.sender = sender;
	}

	@Override
	public void askForCardDataWithParameters(AskForCardDataParameters parameters, AskForCardDataListener callback) {
		// A finished task does not block a new request; it is simply replaced.
		if (!isBusy()) {
			currentTask = new VipaAskForCardDataComponent(accessory, sender, parameters, callback);
			currentTask.start();
		} else {
			// The new request is refused without touching the running task, which keeps its own
			// listener.
			callback.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is currently ongoing."));
		}
	}

	@Override
	public AccessoryComponentType getType() {
		return AccessoryComponentType.INTERACTION;
	}

	@Override
	public void askForNumber(AskForNumberInteractionParameters parameters, AskForNumberListener listener) {
		if (!isBusy()) {
			// The argument order differs from the card-data task: the handler chain comes first,
			// then parameters, accessory and listener.
			currentTask = new VipaAskForNumberComponent(sender, parameters, accessory, listener);
			currentTask.start();
		} else {
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
		}
		
	}

	@Override
	public void askForConfirmation(AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener) {
		// These three requests throw rather than calling the listener, so callers must catch
		// MposRuntimeException.
		throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "This interaction is not available on Vipa."));
	}
	
	@Override
	public void displayText(String[] text, GenericInteractionComponentListener listener) {
		throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "This interaction is not available on Vipa."));
		
	}
	
	@Override
	public void displayIdleScreen(GenericInteractionComponentListener listener) {
		throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "This interaction is not available on Vipa."));
	}


	@Override
	public boolean isBusy() {
		// Returns false when no task was ever started or the last one has stopped running.
		if (currentTask != null && currentTask.isRunning()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void abort() {
		// With no task ever started, this does nothing. Otherwise abort is forwarded even if the
		// task has already finished, and the task's own abort decides the effect.
		if (currentTask != null) {
			currentTask.abort();
		}
	}


}
