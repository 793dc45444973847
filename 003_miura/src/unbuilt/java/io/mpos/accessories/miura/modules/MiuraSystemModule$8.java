/*
 * Last step of the configuration read: adds the merged set from the earlier steps into the final
 * set received, and reports the combined result to the caller's configuration listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handlers.ChainHandler;
import io.mpos.accessories.miura.handlers.listener.ConfigurationListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;

import java.util.Set;

final class MiuraSystemModule$8 implements ConfigurationListener {
	private MiuraSystemModule module;
	private Set set;
	private SystemGetConfigurationListener listener;

	MiuraSystemModule$8(MiuraSystemModule module, Set set, SystemGetConfigurationListener listener) {
		this.module = module;
		this.set = set;
		this.listener = listener;
	}

	@Override
	public final void onConfigurationReceived(ChainHandler handler, Set set2) {
		((MiuraPaymentAccessory)module.mAccessory).removeChainHandler(handler);
		// Continuing the example, {A, B} from earlier and {C} now give {A, B, C}, which is what
		// the listener receives.
		set2.addAll(set);
		
		listener.success((MiuraPaymentAccessory)module.mAccessory, set2);
	}

	@Override
	public final void onFailure(ChainHandler handler, MposError error) {
		((MiuraPaymentAccessory)module.mAccessory).removeChainHandler(handler);
		listener.failure(module.mAccessory, error);
	}
}
