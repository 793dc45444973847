/*
 * Handles user interaction on the Miura accessory. A confirmation request registers a
 * KeyPressHandler, whose callback removes that handler from the accessory before passing the
 * InteractionResult or error to the listener. Application selection has no implementation.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.KeyPressListener;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chain.KeyPressHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionSelectionListener;

import java.util.List;

public class MiuraInteractionModule extends AbstractInteractionModule {

    public MiuraInteractionModule(PaymentAccessory accessory) {
        super(accessory);
    }

    final MiuraPaymentAccessory getMiuraAccessory() {
        return ((MiuraPaymentAccessory)mAccessory);
    }

    /**
     * The listener is never called here, so a caller waiting on it gets no result.
     */
    @Override
    public void requestApplicationSelection(List applications, String[] text, InteractionSelectionListener listener) {
        //not supported
    }

    @Override
    public void requestConfirmation(final InteractionConfirmationListener listener) {

        // The listener is called without a null check, so it must be non-null. Both outcomes
        // unregister this handler first, so it is no longer registered when the listener runs.
        KeyPressHandler keyPressHandler = new KeyPressHandler(getMiuraAccessory(), new KeyPressListener() {
            @Override
            public void onSuccess(AbstractMiuraChainHandler chainHandler, InteractionResult result) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                listener.success(mAccessory, result);
            }

            @Override
            public void onFailure(AbstractMiuraChainHandler chainHandler, MposError error) {
                getMiuraAccessory().removeChainHandler(chainHandler);
                listener.failure(mAccessory, error);
            }
        });

        getMiuraAccessory().addAndSetupChainHandler(keyPressHandler);
    }
}
