/*
 * Completes the information chain with the result of the extended query. That result arrives as a
 * two-value holder, with an optional serial number first and the accessory type second.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handlers.ChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.helper.TwoValueHolder;

final class MiuraSystemModule$5 implements GenericOperationSuccessFailureListener {
	private AccessoryDetails details;
	private MiuraSystemModule module;
	private SystemGetInformationListener listener;

	MiuraSystemModule$5(MiuraSystemModule module, AccessoryDetails details, SystemGetInformationListener listener) {
		this.module = module;
		this.details = details;
		this.listener = listener;
	}

	@Override
	public final void onOperationSuccess(Object source, Object value) {
		ChainHandler chainHandler = (ChainHandler)source;
		TwoValueHolder holder = (TwoValueHolder)value;

		((MiuraPaymentAccessory) module.mAccessory).removeChainHandler(chainHandler);
		// A null first value keeps the padded serial from the basic query. The override also needs
		// the details to be the mutable default class, which the first step always builds.
		if ((holder.getFirst() != null) && ((this.details instanceof DefaultAccessoryDetails))) {
			((DefaultAccessoryDetails)this.details).setSerialNumber((String)holder.getFirst());
		}

		// The second value is cast without a check, so the handler must supply an AccessoryType or
		// null there.
		this.listener.success(this.module.mAccessory, this.details, (AccessoryType)holder.getSecond());
	}

	@Override
	public final void onOperationFailure(Object source, MposError error) {
		ChainHandler chainHandler = (ChainHandler)source;
		((MiuraPaymentAccessory) module.mAccessory).removeChainHandler(chainHandler);
		this.listener.failure(this.module.mAccessory, error);
	}
}
