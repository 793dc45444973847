/*
 * Reports an asynchronous result, either a value on success or a non-null error.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.MposError;

import org.jetbrains.annotations.NotNull;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(@NotNull MposError error);
}
