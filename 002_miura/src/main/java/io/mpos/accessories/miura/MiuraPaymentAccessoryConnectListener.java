/*
 * Receives the outcome of the connect call started by MiuraPaymentAccessoryClosure9.
 */
package io.mpos.accessories.miura;

import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Log;

class MiuraPaymentAccessoryConnectListener implements SuccessFailureListener {

	final MiuraPaymentAccessoryClosure9 parent;

	MiuraPaymentAccessoryConnectListener(MiuraPaymentAccessoryClosure9 parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess(Object result) {
		// A successful connect only logs; nothing further is triggered from here.
		Log.d("MiuraPaymentAccessory", "now connected to accessory, waiting for status change to complete setup");
	}

	@Override
	public void onFailure(MposError error) {
		// Failure goes to the static failPending with the accessory held by the launching task,
		// the same path taken when connect throws.
		MiuraPaymentAccessory.failPending(parent.miuraAccessory, error);
	}

}
