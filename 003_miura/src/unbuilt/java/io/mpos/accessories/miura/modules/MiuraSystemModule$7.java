/*
 * Second step of the configuration read: merges the set from the first step into the one just
 * received, and starts the final configuration query with the merged set.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handlers.ChainHandler;
import io.mpos.accessories.miura.handlers.FinalConfigurationHandler;
import io.mpos.accessories.miura.handlers.listener.ConfigurationListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;

import java.util.Set;

final class MiuraSystemModule$7 implements ConfigurationListener {
	private Set set;
	private SystemGetConfigurationListener listener;
	private MiuraSystemModule module;

	MiuraSystemModule$7(MiuraSystemModule module, Set set, SystemGetConfigurationListener listener) {
		this.module = module;
		this.set = set;
		this.listener = listener;
	}

	@Override
	public final void onConfigurationReceived(ChainHandler handler, final Set set) {
		((MiuraPaymentAccessory)module.mAccessory).removeChainHandler(handler);
		// The parameter shadows the field, so this adds the earlier set into the newly received
		// one, and that received set is what gets passed on. Example: {A} from before and {B} now
		// give {A, B}; an entry present in both stays once because this is a set.
		set.addAll(this.set);

		FinalConfigurationHandler op = new FinalConfigurationHandler((MiuraPaymentAccessory)module.mAccessory, new MiuraSystemModule$8(module, set, listener));
		((MiuraPaymentAccessory)module.mAccessory).addAndSetupChainHandler(op);
	}
	

	@Override
	public final void onFailure(ChainHandler handler, MposError error) {
		((MiuraPaymentAccessory)module.mAccessory).removeChainHandler(handler);
		listener.failure(module.mAccessory, error);
	}
}
