package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.errors.MposError;

/**
 * Outcome callback for a handler; both methods receive the handler, letting one listener tell
 * several apart.
 */
public interface ResultListener {

    /**
     * Called on success.
     *
     * @param handler The message handler
     */
    void onSuccess(final AbstractMiuraHandler handler);

    /**
     * Called on failure.
     *
     * @param handler The message handler
     * @param error  The error
     */
    void onError(final AbstractMiuraHandler handler, final MposError error);

}
