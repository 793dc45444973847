/*
 * Task that opens the communication connection for the owning accessory and routes any error to
 * failPending.
 */
package io.mpos.accessories.miura;

import io.mpos.shared.errors.DefaultMposError;

import java.util.concurrent.Callable;

class MiuraPaymentAccessoryClosure9 implements Callable {

	final MiuraPaymentAccessory accessory;

	MiuraPaymentAccessoryClosure9(MiuraPaymentAccessory accessory) {
		this.accessory = accessory;
	}

	@Override
	public Object call() {
		try {
			accessory.mCommunicationModule.connect(accessory, new MiuraPaymentAccessoryConnectListener(this));
		} catch (Exception e) {
			// Covers exceptions thrown synchronously by connect; asynchronous failures arrive
			// through the connect listener.
			DefaultMposError err = new DefaultMposError(e);
			MiuraPaymentAccessory.failPending(accessory, err);
		}

		// The task yields no value.
		return null;
	}

}
