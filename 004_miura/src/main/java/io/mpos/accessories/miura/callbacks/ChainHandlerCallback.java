/*
 * Callback through which a chain handler reports that it finished, successfully or with an
 * MposError, handing itself back so the receiver can unregister it.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;

public interface ChainHandlerCallback {

    void onSuccess(AbstractMiuraChainHandler handler);

    void onError(AbstractMiuraChainHandler handler, MposError error);
}
