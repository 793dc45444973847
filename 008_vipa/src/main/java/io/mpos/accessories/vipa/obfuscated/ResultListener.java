/*
 * Typed result or failure of an operation run by a command module.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.MposError;

public interface ResultListener<T> {
    void onSuccess(VipaCommandModule source, T result);

    void onFailure(VipaCommandModule source, MposError error);
}
