/*
 * Reads device information. start sends a display mode command, and the reset response that comes
 * back is turned into a map of strings for the listener. Results go only to the map listener given
 * at construction, which may be null.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.MapListener;
import io.mpos.accessories.miura.messages.commands.SetDisplayModeCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.shared.errors.DefaultMposError;

import java.util.HashMap;
import java.util.Map;

public class GetInformationHandler extends AbstractMiuraHandler {

	private MapListener deviceInfoListener;

	public GetInformationHandler(MiuraPaymentAccessory accessory,
			MapListener deviceInfoListener) {
		// The base listener is null, so success and failure are reported only through
		// deviceInfoListener.
		super(accessory, null);
		this.deviceInfoListener = deviceInfoListener;
	}

	@Override
	public Class[] getResponseClasses() {
		return new Class[] { MiuraResponseReset.class };
	}

	@Override
	public void processResponse(MiuraResponse response) {
		if (response instanceof MiuraResponseReset) {
			// A response that is not OK ends the handler through the base class error path, and no
			// map is sent.
			if (!isOkResponse(response)) {
				failWithAccessoryError();
				return;
			}

			MiuraResponseReset msg = (MiuraResponseReset) response;
			String deviceType = "TEST";
			// OS type 0 is labelled PROD; any other value is labelled TEST.
			if (msg.getOsType() == 0) {
				deviceType = "PROD";
			}

			// The map keys serialNumber, deviceType, osVersion and mpiVersion are what the
			// listener reads.
			Map<String, String> deviceInfo = new HashMap<>();
			deviceInfo.put("serialNumber", msg.getSerialNumber());
			deviceInfo.put("deviceType", deviceType);
			deviceInfo.put("osVersion", msg.getOsVersion());
			deviceInfo.put("mpiVersion", msg.getMpiVersion());
			notifyDeviceInfo(deviceInfo);
		}
	}

	@Override
	public void start() {
		SetDisplayModeCommand cmd = new SetDisplayModeCommand(false);

		accessory.sendData(cmd.toFrame().serialize());
	}

	@Override
	protected void onError(DefaultMposError error) {
		// Errors are dropped when no listener was given.
		if (deviceInfoListener != null) {
			deviceInfoListener.onFailure(this, error);
		}
	}

	protected void notifyDeviceInfo(Map deviceInfo) {
		if (deviceInfoListener != null) {
			deviceInfoListener.onMapReceived(this, deviceInfo);
		}
	}
}
