/*
 * Base callbacks in which S is the reporting source and R is the type of the result given on
 * success.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;

public interface GenericOperationSuccessFailureListener<S, R> {

    void onOperationSuccess(S source, R result);

    void onOperationFailure(S source, MposError error);
}
