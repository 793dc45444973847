package io.mpos.accessories.miura.obfuscated;

/**
 * Unifies all MIURA interaction tasks.
 */
public interface InteractionTask {
	
	/**
	 * Starts the interaction task.
	 */
	void start();
	
	
	/**
	 * Cancels the interaction task.
	 */
	void cancel();
	
	/**
	 * Checks if an interaction task is currently running.
	 *
	 * @return True if a task is running, false if not.
	 */
	boolean isRunning();
}
