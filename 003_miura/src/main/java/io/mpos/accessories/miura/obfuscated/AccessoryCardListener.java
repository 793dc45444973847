package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.errors.MposError;

/**
 * Card event callbacks. Only onError identifies the source CardStatusHandler; the event callbacks
 * receive just the event.
 */
public interface AccessoryCardListener {

    void onCardEventReceived(final AccessoryCardEvent event);

    void onCardEventCompleted(final AccessoryCardEvent event);

    /**
     * Called whenever an error occurs; {@code error} describes it.
     */
    void onError(CardStatusHandler cardStatusHandler, final MposError error);

}
