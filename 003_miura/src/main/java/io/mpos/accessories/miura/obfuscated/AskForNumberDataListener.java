/*
 * Bridges NumericInputHandler callbacks to AskForNumberComponent. Each callback first removes the
 * handler from the accessory's chain. It then finishes with the entered text, with no data
 * (reported as a user abort), or with the error.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

final class AskForNumberDataListener
    implements DataListener {
    private AskForNumberComponent owner;

    AskForNumberDataListener(AskForNumberComponent owner) {
        this.owner = owner;
    }

    @Override
    public final void onDataReceived(NumericInputHandler handler, String data) {
        this.owner.accessory.removeChainHandler(handler);
        this.owner.finish(data, null);
    }

    @Override
    public final void onCompleted(NumericInputHandler handler) {
        this.owner.accessory.removeChainHandler(handler);
        this.owner.finish(null, null);
    }

    @Override
    public final void onError(NumericInputHandler handler, MposError error) {
        this.owner.accessory.removeChainHandler(handler);
        this.owner.finish(null, error);
    }
}
