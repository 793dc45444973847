/*
 * Callback for an operation that ends either with a result or with an MposError.
 */
package io.mpos.shared.communicationmodules;

import io.mpos.errors.MposError;

public interface SuccessFailureListener<T> {

    void onSuccess(T result);

    void onFailure(MposError error);
}
