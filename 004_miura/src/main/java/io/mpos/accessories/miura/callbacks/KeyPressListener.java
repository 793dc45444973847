/*
 * Callbacks for a key press interaction; a success carries the interaction result, and each
 * callback names its handler.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.InteractionResult;

public interface KeyPressListener {

    void onKeyPressed(AbstractMiuraChainHandler handler, InteractionResult result);

    void onKeyPressError(AbstractMiuraChainHandler handler, MposError error);
}
