/*
 * Queries the accessory's status and extracts its serial number and hardware model from the
 * device-info reply. The result goes to the listener's onOperationSuccess as a TwoValueHolder of
 * the cleaned serial number and an AccessoryType. A non-OK reply fails through
 * failWithAccessoryError, and the error reaches onOperationFailure via onError.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.commands.StatusCommand;
import io.mpos.accessories.miura.messages.response.ConnectionInterface;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetDeviceInfo;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.TwoValueHolder;

public final class DeviceInfoOperation extends AbstractMiuraHandler {

	private final GenericOperationSuccessFailureListener listener;
	
	public DeviceInfoOperation(MiuraPaymentAccessory accessory, GenericOperationSuccessFailureListener listener) {
		super(accessory, null);
		this.listener = listener;
	}
	
	@Override
	public final Class[] getResponseClasses() {
		return new Class[] { MiuraResponseGetDeviceInfo.class };
	}
	
	@Override
	public final void processResponse(MiuraResponse response) {
		if (response instanceof MiuraResponseGetDeviceInfo) {
			if (isOkResponse(response)) {
				MiuraResponseGetDeviceInfo responseInfo = (MiuraResponseGetDeviceInfo)response;

				String serialNumber = responseInfo.getValue(ConnectionInterface.SERIAL);
				// Hyphens are removed, so a serial reported as 12-34-56 becomes 123456; a missing
				// serial stays null in the result.
				if (serialNumber != null) {
					serialNumber = serialNumber.replace("-", "");
				}

				AccessoryType accessoryType = AccessoryType.UNKNOWN;
				String hardwareVersion = responseInfo.getValue(ConnectionInterface.HARDWARE);
				// The model is chosen by the prefix of the hardware string: M010 and M007 map to
				// their own types, M006 maps to MIURA_SHUTTLE, and a missing value or any other
				// prefix leaves UNKNOWN.
				if (hardwareVersion != null) {
					if (hardwareVersion.startsWith("M010")) {
						accessoryType = AccessoryType.MIURA_M010;
					} else if (hardwareVersion.startsWith("M007")) {
						accessoryType = AccessoryType.MIURA_M007;
					} else if (hardwareVersion.startsWith("M006")) {
						accessoryType = AccessoryType.MIURA_SHUTTLE;
					}
				}
				
				TwoValueHolder<String, AccessoryType> valueHolder = 
						new TwoValueHolder<String, AccessoryType>(serialNumber, accessoryType);
				
				listener.onOperationSuccess(this, valueHolder);
			} else {
				failWithAccessoryError();
			}	
		}
	}
	
	@Override
	public final void start() {
		StatusCommand command = new StatusCommand();
		this.accessory.sendData(command.toFrame().serialize());
	}
	
	@Override
	protected final void onError(DefaultMposError error) {
		if (listener != null) {
			listener.onOperationFailure(this, error);
		}
	}

}
