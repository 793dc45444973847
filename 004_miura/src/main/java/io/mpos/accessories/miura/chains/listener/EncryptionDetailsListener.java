/*
 * Callbacks for a change in encryption details, given as the new and the old
 * EncryptionDetailsState, or for an error, each passed with the chain.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetailsState;

public interface EncryptionDetailsListener {
    void onEncryptionChanged(AbstractMiuraChainHandler chain, EncryptionDetailsState newState, EncryptionDetailsState oldState);
    void onError(AbstractMiuraChainHandler chain, MposError mposError);
}
