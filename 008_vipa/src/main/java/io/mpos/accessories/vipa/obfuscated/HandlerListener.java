/*
 * Outcome callbacks of a select handler: success, completion, or failure with an error.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.MposError;

public interface HandlerListener {
    void onSuccess(VipaSelectHandler handler);

    void onCompleted(VipaSelectHandler handler);

    void onFailure(VipaSelectHandler handler, MposError error);
}
