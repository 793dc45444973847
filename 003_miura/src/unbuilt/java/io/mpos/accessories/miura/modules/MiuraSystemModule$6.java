/*
 * Starts the three-step configuration read. After the first configuration set arrives, it hands
 * that set to the next listener and runs an additional configuration query, so the sets from every
 * step can be merged at the end.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handlers.AdditionalConfigurationHandler;
import io.mpos.accessories.miura.handlers.ChainHandler;
import io.mpos.accessories.miura.handlers.listener.ConfigurationListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;

import java.util.Set;

final class MiuraSystemModule$6 implements ConfigurationListener {
	private MiuraSystemModule module;
	private SystemGetConfigurationListener listener;

	MiuraSystemModule$6(MiuraSystemModule module, SystemGetConfigurationListener listener) {
		this.module = module;
		this.listener = listener;
	}

	@Override
	public final void onConfigurationReceived(ChainHandler handler, final Set set) {
		((MiuraPaymentAccessory)module.mAccessory).removeChainHandler(handler);
		// The received set is handed to the next listener by reference, not copied here. The
		// finished handler is removed before the next one is set up.
		AdditionalConfigurationHandler op = new AdditionalConfigurationHandler((MiuraPaymentAccessory)module.mAccessory, new MiuraSystemModule$7(module, set, listener));
	
		((MiuraPaymentAccessory)module.mAccessory).addAndSetupChainHandler(op);
	}


	@Override
	public final void onFailure(ChainHandler handler, MposError error) {
		((MiuraPaymentAccessory)module.mAccessory).removeChainHandler(handler);
		listener.failure(module.mAccessory, error);
	}
}
