/*
 * Callbacks for card handling: the answer to a status query, later card events such as insert or
 * removal, and errors, each passed with the reporting chain.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;

public interface CardEventListener {
    void onCardStatusResult(AbstractMiuraChainHandler chain, AccessoryCardEvent cardEvent);
    void onCardEvent(AbstractMiuraChainHandler chain, AccessoryCardEvent cardEvent);
    void onError(AbstractMiuraChainHandler chain, MposError error);
}
