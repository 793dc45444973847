/*
 * Sends the first capability key store command and decodes the device's reply as card data. The
 * inherited handleResponse then passes that data to a registered chained handler or to the
 * callback step.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.EmvCapkeyStoreKeyCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.CardDataResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class CardHandler extends CommandHandler {

    public CardHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    /**
     * Returns the narrower card data type, which parseResponse hands back as a plain response.
     */
    protected CardDataResponse decodeResponse(final byte[] buffer) {
        return new CardDataResponse(buffer);
    }

    @Override
    protected BaseCommand createCommand() {
        return EmvCapkeyStoreKeyCommand.createFirst();
    }

    @Override
    protected VerifoneResponse parseResponse(final byte[] data) {
        return decodeResponse(data);
    }
}
