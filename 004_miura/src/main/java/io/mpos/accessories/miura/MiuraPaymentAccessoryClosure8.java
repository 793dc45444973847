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
        MiuraPaymentAccessory.access$100(this.miuraAccessory, connectionState);
    }

    @Override
    public void onFailure(MposError mposError) {
        MiuraPaymentAccessory.access$200(this.miuraAccessory, mposError);
        MiuraPaymentAccessory.access$100(this.miuraAccessory, connectionState);
    }

}
