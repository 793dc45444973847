package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.errors.MposError;

/**
 * The keyboard handler's completion listener of {@link AskForConfirmationComponent}: once the keyboard is switched
 * on the handler stays to report the keys; an error ends the confirmation.
 */
final class AskForConfirmationKeyboardListener
    implements CompletionListener {
    private AskForConfirmationComponent owner;

    AskForConfirmationKeyboardListener(AskForConfirmationComponent owner) {
        this.owner = owner;
    }

    /**
     * Left empty on purpose: switching the keyboard on does not end the confirmation, because the
     * handler stays chained to report keys.
     */
    @Override
    public final void onCompleted(MiuraResponseHandler handler) {
    }

    @Override
    public final void onError(MiuraResponseHandler handler, MposError error) {
        // Unchain the handler before finishing; the confirmation then ends with no key and this
        // error.
        this.owner.accessory.removeChainHandler(handler);
        this.owner.finish(null, error);
    }
}
