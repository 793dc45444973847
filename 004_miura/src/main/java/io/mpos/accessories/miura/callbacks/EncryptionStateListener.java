/*
 * Callbacks for an encryption state query; a success reports two states, primary and secondary,
 * together with the reporting handler.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetailsState;

public interface EncryptionStateListener {

    void onEncryptionState(AbstractMiuraChainHandler handler, EncryptionDetailsState primaryState, EncryptionDetailsState secondaryState);

    void onEncryptionStateError(AbstractMiuraChainHandler handler, MposError error);
}
