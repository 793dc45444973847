/*
 * Finishes a pending accessory operation and then reports a connection state. On success the
 * pending operation is completed, and on failure it is failed with the given error. In both cases
 * the stored connection state is then passed to notifyConnectionState.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

class MiuraPaymentAccessoryClosure8 implements SuccessFailureListener {

    final MiuraPaymentAccessory miuraAccessory;
    final AccessoryConnectionState connectionState;
    final MiuraPaymentAccessory owner;

    MiuraPaymentAccessoryClosure8(MiuraPaymentAccessory owner, MiuraPaymentAccessory miuraPaymentAccessory, AccessoryConnectionState connectionState) {
        this.owner = owner;
        this.miuraAccessory = miuraPaymentAccessory;
        this.connectionState = connectionState;
    }


    @Override
    public void onSuccess(Object object) {
        this.miuraAccessory.completePending();
        // Notification comes after the pending operation is settled, and it runs on both paths.
        MiuraPaymentAccessory.notifyConnectionState(this.miuraAccessory, connectionState);
    }

    @Override
    public void onFailure(MposError mposError) {
        MiuraPaymentAccessory.failPending(this.miuraAccessory, mposError);
        MiuraPaymentAccessory.notifyConnectionState(this.miuraAccessory, connectionState);
    }

}
