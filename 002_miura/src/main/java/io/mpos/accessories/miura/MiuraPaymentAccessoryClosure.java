/*
 * Adapts untyped success/failure callbacks to typed ones and hands them unchanged to the wrapped
 * listener. The source is cast to Accessory and a success result to String[], so a result of any
 * other non-null type throws ClassCastException before the listener is called.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

class MiuraPaymentAccessoryClosure implements GenericOperationSuccessFailureListener {

	final MiuraPaymentAccessory owner;
	final GenericOperationSuccessFailureListener listener;

	MiuraPaymentAccessoryClosure(MiuraPaymentAccessory owner, GenericOperationSuccessFailureListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	public void forwardSuccess(
			Accessory acc,
			String[] res) {
		listener.onOperationSuccess(acc, res);
	}

	public void forwardFailure(
			Accessory acc,
			MposError err) {
		listener.onOperationFailure(acc, err);
	}

	@Override
	public void onOperationFailure(Object source, MposError error) {
		forwardFailure((Accessory) source, error);
	}

	@Override
	public void onOperationSuccess(Object source, Object result) {
		forwardSuccess((Accessory) source, (String[]) result);
	}

}
