/*
 * Receives the outcome of a MiuraInteractionChainHandler, either an InteractionResult on success
 * or an MposError. Each call passes the handler, so one listener can serve several handlers.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.InteractionResult;

public interface AccessoryInteractionListener {

    /**
     * Callback for successfully completed interactions.
     */
    void onInteractionResult(MiuraInteractionChainHandler miuraInteractionChainHandler, InteractionResult interactionResult);

    /**
     * Callback for errored interactions.
     */
    void onError(MiuraInteractionChainHandler miuraInteractionChainHandler, MposError error);
}
