/*
 * Defines a unit of accessory interaction that can be started and cancelled, and that reports
 * whether it is still running.
 */
package io.mpos.accessories.miura.components;

public interface InteractionTask {

	public void start();

	public void cancel();

	public boolean isRunning();
}
