/*
 * Display action callback: success, or failure carrying its MposError.
 */
package io.mpos.accessories.payment.listener;

import io.mpos.errors.MposError;

public interface PaymentAccessoryDisplayActionListener {

    void success();

    void failure(MposError error);
}
