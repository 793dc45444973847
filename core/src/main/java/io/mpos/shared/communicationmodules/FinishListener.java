/*
 * Callback given the one result of an operation when it finishes.
 */
package io.mpos.shared.communicationmodules;

public interface FinishListener<T> {

    void onFinished(T result);
}
