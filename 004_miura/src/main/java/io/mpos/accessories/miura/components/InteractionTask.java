/*
 * One reader interaction that can be started, cancelled and polled while running.
 */
package io.mpos.accessories.miura.components;

public interface InteractionTask {

    void start();

    void cancel();

    boolean isBusy();
}
