/*
 * Callbacks for card detection. A detection reports the card type and magnetic stripe details, a
 * cancel reports its reason, and a failure reports the error, each with the reporting handler.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;

public interface CardStatusListener {

    void onCardDetected(AbstractMiuraChainHandler handler, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);

    void onCardDetectionCanceled(AbstractMiuraChainHandler handler, AbstractCardProcessingModule.CancelReason reason);

    void onCardDetectionError(AbstractMiuraChainHandler handler, MposError error);
}
