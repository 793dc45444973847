/*
 * Listens for unsolicited device status messages and tells an AccessoryStateListener about each
 * one. start sends nothing to the reader and reports success to the ResultListener at once. Every
 * message, whatever its status code, text or PIN fields, is reported as AccessoryState.UNKNOWN.
 */
package io.mpos.accessories.miura.chain.handlers;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.AccessoryStateListener;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Handles {@link MiuraUnsolicitedDeviceStatusChanged} responses which handles device status
 * information, like pin entry codes or general accessory state.
 * 
 * 
 *
 */
public final class DeviceStatusHandler extends AbstractMiuraHandler {
	
	/**
	 * Optional; when it is null, status messages are received and dropped.
	 */
	private final AccessoryStateListener stateListener;

	public DeviceStatusHandler(final MiuraPaymentAccessory accessory, ResultListener listener, AccessoryStateListener stateListener) {
		super(accessory, listener);
		this.stateListener = stateListener;
	}
	
	@Override
	public Class[] getResponseClasses() {
		return new Class[]{MiuraUnsolicitedDeviceStatusChanged.class};
	}

	@Override
	public boolean prepareAbort() {
		return false;
	}
	
	@Override
	public void cancel() {
	}
	
	@Override
	public void start() {
		if (this.listener != null) {
			this.listener.onSuccess(this);
		}
	}
	
	/**
	 * Errors go to the ResultListener, not to the state listener.
	 */
	@Override
	protected void onError(final DefaultMposError error) {
		if (this.listener != null) {
			this.listener.onError(this, error);
		}
	}

	@Override
	public void processResponse(MiuraResponse response) {
		if (response instanceof MiuraUnsolicitedDeviceStatusChanged) {
			response.serialize();
			final MiuraUnsolicitedDeviceStatusChanged wrapped = (MiuraUnsolicitedDeviceStatusChanged) response;

			new StringBuilder().append("statusCode=").append(wrapped.getStatusCode())
							   .append(", statusText=").append(wrapped.getStatusText())
							   .append(", pinEntryStatus=").append(wrapped.getPinEntryStatus())
							   .append(", pinDigits=").append(wrapped.getPinDigits());

			// The state is fixed to UNKNOWN, and none of the message's fields change it.
			AccessoryState event = AccessoryState.UNKNOWN;
			
			if (stateListener != null) {
				stateListener.onAccessoryState(event);
			}
		}
	}
	
}
