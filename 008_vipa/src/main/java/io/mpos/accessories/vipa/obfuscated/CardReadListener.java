/*
 * Outcome of a card-detection handler: cancelled with a reason, card read with its type and
 * magstripe data, or failed with an error.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;

public interface CardReadListener {
    void onCancelled(final VipaDetectCardHandler source, final AbstractCardProcessingModule.CancelReason reason);

    void onCardRead(final VipaDetectCardHandler source, final AbstractCardProcessingModule.CardType cardType, final MagstripeInformation data);

    void onFailure(VipaDetectCardHandler source, MposError error);
    
}
