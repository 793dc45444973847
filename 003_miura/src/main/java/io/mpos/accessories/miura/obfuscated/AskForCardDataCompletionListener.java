/*
 * Completion callback for the abort command that AskForCardDataComponent.cancel chains. On success
 * or error it only detaches the finished handler from the accessory's chain. It reports nothing to
 * the component's listener.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

final class AskForCardDataCompletionListener
    implements CompletionListener {
    private AskForCardDataComponent owner;

    AskForCardDataCompletionListener(AskForCardDataComponent owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompleted(MiuraResponseHandler handler) {
        this.owner.accessory.removeChainHandler(handler);
    }

    @Override
    public final void onError(MiuraResponseHandler handler, MposError error) {
        this.owner.accessory.removeChainHandler(handler);
    }
}
