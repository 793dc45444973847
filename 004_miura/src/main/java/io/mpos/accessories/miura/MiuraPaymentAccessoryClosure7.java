/*
 * Adapts the result of showing the idle screen to a PaymentAccessoryDisplayActionListener. It
 * calls success or failure on that listener and drops the accessory argument.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

class MiuraPaymentAccessoryClosure7 implements DisplayIdleScreenListener {

    final MiuraPaymentAccessory miuraAccessory;
    final PaymentAccessoryDisplayActionListener listener;

    MiuraPaymentAccessoryClosure7(MiuraPaymentAccessory miuraPaymentAccessory,
                                    PaymentAccessoryDisplayActionListener listener) {
        this.miuraAccessory = miuraPaymentAccessory;
        this.listener = listener;
    }

    @Override
    public void success(Accessory receivedAccessory) {
        // The wrapped listener's success takes no argument, so the accessory that reported the
        // result is not passed on.
        this.listener.success();
    }

    @Override
    public void failure(Accessory receivedAccessory, MposError mposError) {
        this.listener.failure(mposError);
    }
}
