package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.MapResultListener;
import io.mpos.accessories.miura.messages.command.SetOptionCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.shared.errors.DefaultMposError;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoChainHandler extends AbstractMiuraChainHandler {

	private MapResultListener deviceInfoListener;

	public DeviceInfoChainHandler(MiuraPaymentAccessory accessory,
			MapResultListener deviceInfoListener) {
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
			if (!isAcknowledged(response)) {
				fail();
				return;
			}

			MiuraResponseReset msg = (MiuraResponseReset) response;
			String deviceType = "TEST";
			if (msg.getOsCode() == 0) {
				deviceType = "PROD";
			}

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
		SetOptionCommand cmd = new SetOptionCommand(false);

		accessory.sendData(cmd.toMessage().serialize());
	}

	@Override
	protected void notifyError(DefaultMposError error) {
		if (deviceInfoListener != null) {
			deviceInfoListener.onError(this, error);
		}
	}

	protected void notifyDeviceInfo(Map deviceInfo) {
		if (deviceInfoListener != null) {
			deviceInfoListener.onMapReceived(this, deviceInfo);
		}
	}
}
