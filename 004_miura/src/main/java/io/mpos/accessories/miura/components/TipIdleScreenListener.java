/*
 * Completes the tip flow once the idle screen call returns, forwarding the amount and error that
 * were stored when it was requested.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

import java.math.BigDecimal;

final class TipIdleScreenListener implements DisplayIdleScreenListener {

    private MiuraTippingComponent owner;
    private BigDecimal amount;
    private MposError error;

    TipIdleScreenListener(final MiuraTippingComponent owner, final BigDecimal amount,
                          final MposError error) {
        super();
        this.owner = owner;
        this.amount = amount;
        this.error = error;

    }

    @Override
    public final void success(final Accessory accessory) {
        this.owner.finish(this.amount, this.error);
    }

    @Override
    public final void failure(final Accessory accessory, final MposError mposError) {
        // A display failure replaces the stored error and drops any stored amount.
        this.owner.finish(null, mposError);
    }
}
