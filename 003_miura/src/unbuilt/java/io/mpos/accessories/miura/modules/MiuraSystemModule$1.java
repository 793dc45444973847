/*
 * Receives the basic device information, builds the accessory details from it, and then moves on
 * to a battery status query instead of reporting back right away. The details travel inside the
 * next listener, so the caller's listener hears of success only further down the chain, or of
 * failure at the first step that fails.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handlers.BatteryStatusHandler;
import io.mpos.accessories.miura.handlers.ChainHandler;
import io.mpos.accessories.miura.handlers.listener.InformationListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;

import java.util.Map;

final class MiuraSystemModule$1 implements InformationListener {
	private SystemGetInformationListener listener;
	private MiuraSystemModule module;

	MiuraSystemModule$1(MiuraSystemModule module, SystemGetInformationListener listener) {
		this.module = module;
		this.listener = listener;
	}

	@Override
	public final void onInformationReceived(ChainHandler handler, Map parameters) {
		String serialNumber = (String)parameters.get("serialNumber");
		// Serials of nine or more characters pass unchanged. Example: "12345" is appended to nine
		// zeros, giving "00000000012345", and substring(5) keeps the last nine characters,
		// "000012345".
		if (serialNumber.length() < 9) {
			// left-pad the serial number with zeros to nine characters
			serialNumber = ("000000000" + serialNumber).substring(serialNumber.length());
		}

		String osVersion = (String)parameters.get("osVersion");
		String mpiVersion = (String)parameters.get("mpiVersion");
		String productType = (String)parameters.get("deviceType");
		
		// The details are built before the handler swap below, where the finished handler is
		// removed first and the battery step is added with a listener that carries these details.
		AccessoryDetails details = new DefaultAccessoryDetails(serialNumber, osVersion, mpiVersion, productType);

		((MiuraPaymentAccessory)this.module.mAccessory).removeChainHandler(handler);
		((MiuraPaymentAccessory)this.module.mAccessory).addAndSetupChainHandler(new BatteryStatusHandler((MiuraPaymentAccessory)this.module.mAccessory, new MiuraSystemModule$4(module, listener, details)));
	}

	@Override
	public final void onFailure(ChainHandler handler, MposError error) {
		((MiuraPaymentAccessory)this.module.mAccessory).removeChainHandler(handler);
		listener.failure(module.mAccessory, error);
	}
}
