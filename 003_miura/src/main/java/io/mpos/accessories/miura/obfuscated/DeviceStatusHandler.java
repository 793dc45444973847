/*
 * Passes unsolicited device-status messages from the Miura accessory on to an
 * AccessoryStateListener. The handler sends no command: sendRequest reports completion to the
 * CompletionListener at once. After that, each MiuraUnsolicitedDeviceStatusChanged that the base
 * class routes here is serialized and forwarded to the state listener with AccessoryState.UNKNOWN.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;

public final class DeviceStatusHandler extends MiuraResponseHandler {
	private final AccessoryStateListener stateListener;

	public DeviceStatusHandler(MiuraPaymentAccessory accessory, CompletionListener completionListener, AccessoryStateListener listener) {
		super(accessory, completionListener);
		this.stateListener = listener;
	}

	public Class[] getResponseClasses() {
		return new Class[] { MiuraUnsolicitedDeviceStatusChanged.class };
	}

	/**
	 * There is no isSuccessful check, so failed messages are forwarded as well.
	 */
	public void handleResponse(MiuraResponse response) {
		if(response instanceof MiuraUnsolicitedDeviceStatusChanged) {
			response.serialize();
			MiuraUnsolicitedDeviceStatusChanged unsol = (MiuraUnsolicitedDeviceStatusChanged)response;
			String message = "statusCode=" + unsol.getStatusCode() + ", statusText=" + unsol.getStatusText() +
					", pinEntryStatus=" + unsol.getPinEntryStatus() + ", pinDigits=" + unsol.getPinDigits();
			AccessoryState state = AccessoryState.UNKNOWN;
			unsol.getStatusCode();

			if(this.stateListener != null) {
				this.stateListener.update(this, state);
			}
		}

	}

	/**
	 * Completes at once without writing anything to the accessory.
	 */
	public void sendRequest() {
		if(this.listener != null) {
			this.listener.onCompleted(this);
		}

	}

    /**
     * Errors go to the CompletionListener, and the state listener is not told.
     */
    protected void onError(DefaultMposError error) {
		if(this.listener != null) {
			this.listener.onError(this, error);
		}

	}

	public void abort() {
	}

	public boolean requestAbort() {
		return false;
	}
}
