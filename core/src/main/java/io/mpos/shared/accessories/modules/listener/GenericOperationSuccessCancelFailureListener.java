/*
 * Adds a cancel outcome, carrying only the source, to the success and failure callbacks.
 */
package io.mpos.shared.accessories.modules.listener;

public interface GenericOperationSuccessCancelFailureListener<S, R> extends GenericOperationSuccessFailureListener<S, R> {

    void onOperationCancel(S source);
}
