/*
 * Relays card events from a chain to an optional card-status listener. Final results go to
 * success, intermediate events to update, and errors to failure. Each call is guarded, so with a
 * null listener events are dropped silently. Only the failure path detaches the chain handler from
 * the accessory.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardEventCallback;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;

/*default*/ final class MiuraStatusModule$3 implements CardEventCallback {
	private MiuraStatusModule module;
	private AccessoryCardStatusUpdateListener listener;
	/*default*/ MiuraStatusModule$3 (MiuraStatusModule module, AccessoryCardStatusUpdateListener listener) {
		this.module = module;
		this.listener = listener;
	}
	
	@Override
	public final void onSuccess(AccessoryCardEvent result) {
		if(this.listener!= null) {
			this.listener.success(this.module.mAccessory, result);
		}
	}
	
	@Override
	public final void onUpdate(AccessoryCardEvent result) {
		if(this.listener!= null) {
			this.listener.update(this.module.mAccessory, result);
		}
	}
	
	@Override
	public final void onFailure(ChainHandler chain, MposError error) {
		((MiuraPaymentAccessory) this.module.mAccessory).removeChainHandler(chain);
		// The handler is removed before this check, so it is detached even when no listener is
		// set.
		if(this.listener!= null) {
			this.listener.failure(this.module.mAccessory, error);
		}
	}
}
