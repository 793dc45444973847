/*
 * Builds a GenericOperationSuccessFailureListener from two BiConsumer functions, so a caller can
 * pass lambdas instead of writing an anonymous class.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;

import java.util.function.BiConsumer;

public final class GenericOperationSuccessFailureListenerFactory {

    /**
     * Private, so the class serves only through its static method.
     */
    private GenericOperationSuccessFailureListenerFactory() {
    }

    /**
     * A listener that hands success and failure to the two functions.
     */
    public static <S, R> GenericOperationSuccessFailureListener<S, R> genericOperationSuccessFailureListener(
            BiConsumer<S, R> onSuccess, BiConsumer<S, MposError> onFailure) {
        // The returned listener captures both functions and checks neither; a null function throws
        // NullPointerException only when its callback fires.
        return new GenericOperationSuccessFailureListener<S, R>() {
            @Override
            public void onOperationSuccess(S source, R result) {
                onSuccess.accept(source, result);
            }

            @Override
            public void onOperationFailure(S source, MposError error) {
                onFailure.accept(source, error);
            }
        };
    }
}
