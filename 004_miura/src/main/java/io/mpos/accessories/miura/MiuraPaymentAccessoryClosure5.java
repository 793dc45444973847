/*
 * Adapts the result of showing the idle screen to a SuccessFailureListener. On success it calls
 * onSuccess with null, and on failure it forwards the error unchanged.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

class MiuraPaymentAccessoryClosure5 implements DisplayIdleScreenListener {

	final MiuraPaymentAccessory miuraAccessory;
	final SuccessFailureListener listener;

	MiuraPaymentAccessoryClosure5(MiuraPaymentAccessory miuraPaymentAccessory,
			SuccessFailureListener listener) {
		this.miuraAccessory = miuraPaymentAccessory;
		this.listener = listener;
	}

	@Override
	public void success(Accessory receivedAccessory) {
		// The accessory argument is dropped, so the caller receives no result object.
		this.listener.onSuccess(null);
	}

	@Override
	public void failure(Accessory receivedAccessory, MposError mposError) {
		this.listener.onFailure(mposError);
	}
}
