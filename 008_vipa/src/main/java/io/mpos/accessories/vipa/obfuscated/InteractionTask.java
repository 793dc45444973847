/*
 * Contract for a startable, abortable interaction whose running state callers can poll.
 */
package io.mpos.accessories.vipa.obfuscated;

public interface InteractionTask {

	public abstract void start();

	public abstract void abort();

	public abstract boolean isRunning();

}
