/*
 * Ends the tip flow from the number entry's outcome, calling finish directly without showing the
 * idle screen.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.errors.MposError;

import java.math.BigDecimal;

final class TipNumberListener implements AskForNumberListener {

    private MiuraTippingComponent owner;

    TipNumberListener(final MiuraTippingComponent owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void success(final String number) {
        // The entered text is parsed as a decimal, e.g. "2.50" becomes 2.50; text that is not a
        // number throws NumberFormatException.
        this.owner.finish(new BigDecimal(number), null);
    }

    @Override
    public final void aborted() {
        this.owner.finish(null, null);
    }

    @Override
    public final void failure(final MposError mposError) {
        this.owner.finish(null, mposError);
    }

}
