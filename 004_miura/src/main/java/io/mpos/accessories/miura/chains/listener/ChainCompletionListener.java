/*
 * Lets a chain report that it finished or that it failed with an MposError.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;

public interface ChainCompletionListener {
    void onChainCompleted(AbstractMiuraChainHandler chain);
    void onError(AbstractMiuraChainHandler chain, MposError error);
}
