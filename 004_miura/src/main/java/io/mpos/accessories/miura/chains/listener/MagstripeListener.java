/*
 * Callbacks for a magnetic-stripe read: the card type with its MagstripeInformation, a
 * cancellation with its reason, or an error, each passed with the chain. This gives a listener one
 * place to learn which of the three outcomes ended the read.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;

public interface MagstripeListener {
    void onMagstripeRead(AbstractMiuraChainHandler chain, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);
    void onCancelled(AbstractMiuraChainHandler chain, AbstractCardProcessingModule.CancelReason cancelReason);
    void onError(AbstractMiuraChainHandler chain, MposError error);
}
