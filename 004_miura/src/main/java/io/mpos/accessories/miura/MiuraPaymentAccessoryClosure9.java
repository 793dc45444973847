/*
 * Handles the result of a connection attempt. On success it only logs. On failure it fails the
 * accessory's pending operation with the error.
 */
package io.mpos.accessories.miura;

import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Log;

class MiuraPaymentAccessoryClosure9 implements SuccessFailureListener {

	final MiuraPaymentAccessory miuraAccessory;

	MiuraPaymentAccessoryClosure9(MiuraPaymentAccessory miuraPaymentAccessory) {
		this.miuraAccessory = miuraPaymentAccessory;
	}

	@Override
	public void onSuccess(Object object) {
		// Nothing is completed here, so the pending operation stays open until the accessory's
		// status changes.
		Log.d("MiuraPaymentAccessory", "now connected to accessory, waiting for status change to complete setup");

	}

	@Override
	public void onFailure(MposError mposError) {
		MiuraPaymentAccessory.failPending(this.miuraAccessory, mposError);
	}

}
