/*
 * Base for handlers that run an Abortable; subclasses implement handle.
 */
package io.mpos.accessories.pax.obfuscated;

public  abstract class AbortableHandler {
	public AbortableHandler() {
	}

	/**
	 * Subclasses that support cancelling override this.
	 */
	public void abort() {
		String message = "No abort functionality for handler (" + this.getClass().getName() + ")";
	}

	public abstract void handle(Abortable abortable);
}
