/*
 * Completion callback for a command module. Whichever way the module ends, it is removed from the
 * accessory's dispatcher and the idle screen is then shown with the caller's listener. Only a
 * success also records styled-screen support among the accessory's features.
 */
package io.mpos.accessories.vipa;

import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.vipa.obfuscated.ResultListener;
import io.mpos.accessories.vipa.obfuscated.VipaCommandModule;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

final class VipaPaymentAccessoryClosure4 implements ResultListener {
    private SuccessFailureListener listener;
    private VipaPaymentAccessory accessory;

    VipaPaymentAccessoryClosure4(VipaPaymentAccessory accessory, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public final void onFailure(VipaCommandModule handler, MposError error) {
        this.accessory.messageDispatcher.removeHandler(handler);
        this.accessory.showIdleScreen(this.listener);
    }

    @Override
    public final void onSuccess(VipaCommandModule handler, Object response) {
        this.accessory.messageDispatcher.removeHandler(handler);
        // This is added only on success, so a failed run leaves the feature set unchanged.
        this.accessory.mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.STYLED_SCREENS);
        this.accessory.showIdleScreen(this.listener);
    }
}
