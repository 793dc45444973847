/*
 * Card event callbacks for a chain handler, separating the answer to a status request from
 * unsolicited changes, plus an error callback carrying the handler.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;

public interface CardEventListener {

    void onCardStatusResponse(AbstractMiuraChainHandler handler, AccessoryCardEvent event);

    void onCardStatusUnsolicited(AbstractMiuraChainHandler handler, AccessoryCardEvent event);

    void onError(AbstractMiuraChainHandler handler, MposError error);

}
