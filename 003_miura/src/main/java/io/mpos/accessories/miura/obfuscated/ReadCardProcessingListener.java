/*
 * Receives MiuraCardStatusChainHandler2 results for ReadCardComponent. Each callback first removes
 * the handler from the accessory's chain and then finishes the read. Card data becomes
 * DefaultCardDetails, a cancellation becomes an abort, and an error is passed on unchanged.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultCardDetails;

final class ReadCardProcessingListener
    implements CardProcessingListener {
    private ReadCardComponent owner;

    ReadCardProcessingListener(ReadCardComponent owner) {
        this.owner = owner;
    }

    @Override
    public final void onCardRead(MiuraCardStatusChainHandler2 handler, AbstractCardProcessingModule.CardType cardType, MagstripeInformation information) {
        this.owner.accessory.removeChainHandler(handler);
        String message = "magstripe information : " + information;
        // Details are built from the magstripe information alone; the card type does not affect
        // them.
        DefaultCardDetails details = new DefaultCardDetails(information);
        this.owner.finish(false, details, null);
    }

    @Override
    public final void onCancelled(MiuraCardStatusChainHandler2 handler, AbstractCardProcessingModule.CancelReason reason) {
        this.owner.accessory.removeChainHandler(handler);
        String message = "cancel Reason :" + reason.name();
        // The cancel reason does not change the outcome: any reason ends the read as aborted with
        // no details.
        this.owner.finish(true, null, null);
    }

    @Override
    public final void onError(MiuraCardStatusChainHandler2 handler, MposError error) {
        this.owner.accessory.removeChainHandler(handler);
        String message = "error :" + error;
        // Errors are reported as a failure, not an abort, and carry no card details.
        this.owner.finish(false, null, error);
    }
}
