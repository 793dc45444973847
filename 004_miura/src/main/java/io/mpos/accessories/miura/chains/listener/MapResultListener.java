/*
 * Callbacks for a chain that returns its result as a Map, or an error, each passed with the chain.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;

import java.util.Map;

public interface MapResultListener {
    void onMapReceived(AbstractMiuraChainHandler chain, Map result);
    void onError(AbstractMiuraChainHandler chain, MposError error);
}
