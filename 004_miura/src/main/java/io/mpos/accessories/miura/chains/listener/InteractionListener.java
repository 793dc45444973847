/*
 * Callbacks through which a chain returns an InteractionResult or an error, each passed with the
 * chain that produced it.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.InteractionResult;

public interface InteractionListener {
    void onInteractionResult(AbstractMiuraChainHandler chain, InteractionResult interactionResult);
    void onError(AbstractMiuraChainHandler chain, MposError mposError);
}
