/*
 * Receives the outcome of card processing from a MiuraCardStatusChainHandler2: the card read with
 * its CardType and magstripe details, a cancellation with its reason, or an error.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;

public interface CardProcessingListener {

    void onCardRead(MiuraCardStatusChainHandler2 handler, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);

    void onCancelled(MiuraCardStatusChainHandler2 handler, AbstractCardProcessingModule.CancelReason reason);

    void onError(MiuraCardStatusChainHandler2 handler, MposError error);
}
