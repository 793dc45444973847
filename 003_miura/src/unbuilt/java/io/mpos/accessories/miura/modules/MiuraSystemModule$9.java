/*
 * Runs once the configuration transfer reports back. On success it restarts the device and lets a
 * nested listener report the final result, reusing this object's package-visible fields.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handlers.RestartHandler;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;

import java.util.List;

final class MiuraSystemModule$9 implements SuccessFailureListener {
	final SystemSetConfigurationListener listener;
	final List list;
	final MiuraSystemModule module;

	MiuraSystemModule$9(MiuraSystemModule module, SystemSetConfigurationListener listener, List list) {
		this.module = module;
		this.listener = listener;
		this.list = list;	
	}

	@Override
	public final void onSuccess(Object result) {
		RestartHandler op = new RestartHandler((MiuraPaymentAccessory)module.mAccessory, new MiuraSystemModule$9$1(this));
		((MiuraPaymentAccessory)module.mAccessory).addAndSetupChainHandler(op);
	}


	@Override
	public final void onFailure(MposError error) {
		// The error received is not passed on: the listener always gets a new error of the
		// accessory error type, and no restart is attempted.
		this.listener.failure(this.module.mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
	}
}
