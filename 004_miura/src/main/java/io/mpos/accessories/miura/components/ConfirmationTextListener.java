package io.mpos.accessories.miura.components;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

/**
 * Listens for the prompt of a {@link ConfirmationInteraction}: once it is shown, the interaction waits for a key
 * press; if it could not be shown, the interaction fails with the display error.
 */
final class ConfirmationTextListener implements GenericOperationSuccessFailureListener {

    private final ConfirmationInteraction interaction;

    ConfirmationTextListener(ConfirmationInteraction interaction) {
        this.interaction = interaction;
    }

    @Override
    public void onOperationSuccess(Object source, Object result) {
        interaction.listenForKeys();
    }

    @Override
    public void onOperationFailure(Object source, MposError error) {
        interaction.onPromptFailed(null, error);
    }
}
