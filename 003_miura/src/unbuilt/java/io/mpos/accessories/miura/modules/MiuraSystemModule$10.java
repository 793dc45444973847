/*
 * Runs once the software transfer reports its result. On success it starts a device restart, whose
 * completion is handled by a nested listener that reads this object's fields.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handlers.RestartHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

import java.util.List;

final class MiuraSystemModule$10 implements SuccessFailureListener {
	/**
	 * These fields are package-visible so that the nested restart listener can report through the
	 * same listener, list and module.
	 */
	final SystemSetSoftwareListener listener;
	final List list;
	final MiuraSystemModule module;

	MiuraSystemModule$10(MiuraSystemModule module, SystemSetSoftwareListener listener, List list) {
		this.module = module;
		this.listener = listener;
		this.list = list;
	}

	@Override
	public final void onSuccess(Object result) {
		RestartHandler op = new RestartHandler((MiuraPaymentAccessory)module.mAccessory, new MiuraSystemModule$10$1(this));
		((MiuraPaymentAccessory)module.mAccessory).addAndSetupChainHandler(op);
	}
	
	@Override
	public final void onFailure(MposError error) {
		// No restart is started here, and the transfer's own error is passed on together with the
		// list.
		listener.failure(module.mAccessory, list, error);
	}
}
