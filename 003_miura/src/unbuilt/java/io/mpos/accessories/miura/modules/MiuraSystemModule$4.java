/*
 * Receives the battery reading taken after the basic device information, stores it on the
 * accessory, and then decides whether extended information can be fetched. Devices whose software
 * version sorts below a fixed threshold finish here with an unknown accessory type. Others go on
 * to an extended information query, whose listener completes the call.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handlers.ChainHandler;
import io.mpos.accessories.miura.handlers.ExtendedInformationHandler;
import io.mpos.accessories.miura.handlers.listener.BatteryStatusListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;

final class MiuraSystemModule$4 implements BatteryStatusListener {
	private SystemGetInformationListener listener;
	private AccessoryDetails details;
	private MiuraSystemModule module;

	MiuraSystemModule$4(MiuraSystemModule module, SystemGetInformationListener listener, AccessoryDetails details) {
		this.module = module;
		this.listener = listener;
		this.details = details;
	}

	@Override
	public final void onBatteryStatusReceived(ChainHandler handler, int battery, AccessoryBatteryState batteryState) {

		((MiuraPaymentAccessory) module.mAccessory).removeChainHandler(handler);

		((MiuraPaymentAccessory) module.mAccessory).setBatteryLevel(battery);
		((MiuraPaymentAccessory) module.mAccessory).setAccessoryBatteryState(batteryState);

		// The string comparison is lexicographic and ignores case. For "1-29" it returns a
		// positive value, so the chain stops here; "1-30" or "1-31" yield zero or less and
		// continue.
		if ("1-30".compareToIgnoreCase(details.getSoftwareVersion()) > 0) 
		{
			new StringBuilder("extended device info=1-30 current=").append(details.getSoftwareVersion()).append(" not available. we are done.");
			// Battery level and state are already stored before this early return, so both paths
			// leave them updated.
			listener.success(module.mAccessory, details, AccessoryType.UNKNOWN);
			return;
		}

		new StringBuilder("extended device info=1-30 current=").append(details.getSoftwareVersion()).append(" available. getting extended info.");

		ExtendedInformationHandler op = new ExtendedInformationHandler((MiuraPaymentAccessory) module.mAccessory, new MiuraSystemModule$5(module, details, listener));
		((MiuraPaymentAccessory) module.mAccessory).addAndSetupChainHandler(op);

	}

	@Override
	public final void onFailure(ChainHandler handler, MposError error) {
		((MiuraPaymentAccessory) module.mAccessory).removeChainHandler(handler);
		listener.failure(module.mAccessory, error);
	}
}
