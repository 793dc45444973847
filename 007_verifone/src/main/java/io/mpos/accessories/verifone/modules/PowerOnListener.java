/*
 * Callback pair that reports whether powering on a payment accessory succeeded or failed with an
 * MposError.
 */
package io.mpos.accessories.verifone.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;

public interface PowerOnListener {

    public void success(PaymentAccessory accessory);

    public void failure(PaymentAccessory accessory, MposError error);
}
