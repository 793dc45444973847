package io.mpos.accessories.vipa.obfuscated;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

/**
 * Adds cancellation to OperationListener; card-removal completion defaults to plain success.
 */
public interface CancelableCardListener extends OperationListener {
    void onCancelled(VipaIccCardDetectionHandler handler, AbstractCardProcessingModule.CancelReason reason);

    /**
     * The terminal holds no card (any more): the wait for the card's removal is over.
     */
    default void onCardPresenceRequested(VipaIccCardDetectionHandler handler) {
        onSuccess(handler);
    }
}
