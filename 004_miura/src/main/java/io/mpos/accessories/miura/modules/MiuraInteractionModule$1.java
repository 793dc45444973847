/*
 * Adapts the accessory's key-press callback into an InteractionConfirmationListener for
 * MiuraInteractionModule.requestConfirmation. On either outcome it first removes the finished
 * handler from the accessory's chain, then reports to the listener with the module's accessory.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.InteractionListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;

final class MiuraInteractionModule$1 implements InteractionListener {

    MiuraInteractionModule$1(MiuraInteractionModule module, InteractionConfirmationListener listener) {
        this.module = module;
        this.listener = listener;
    }

    private MiuraInteractionModule module;
    private InteractionConfirmationListener listener;

    /**
     * On success, the handler passed as source leaves the chain before the interaction result is
     * forwarded unchanged.
     */
    @Override
    public final void onInteractionResult(AbstractMiuraHandler source, InteractionResult interactionResult) {
        ((MiuraPaymentAccessory) this.module.mAccessory).removeChainHandler(source);
        this.listener.success(this.module.mAccessory, interactionResult);
    }

    @Override
    public final void onFailure(AbstractMiuraHandler source, MposError mposError) {
        ((MiuraPaymentAccessory) this.module.mAccessory).removeChainHandler(source);
        this.listener.failure(this.module.mAccessory, mposError);
    }
}
