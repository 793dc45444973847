/*
 * Adds a bypass outcome, carrying only the source, to the cancel listener.
 */
package io.mpos.shared.accessories.modules.listener;

public interface GenericOperationSuccessCancelBypassFailureListener<S, R> extends GenericOperationSuccessCancelFailureListener<S, R> {

    void onOperationBypass(S source);
}
