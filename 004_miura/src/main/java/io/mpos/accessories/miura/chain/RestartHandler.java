/*
 * Restarts the terminal by sending a display mode command, then waits for a device status change.
 * A status change whose code is 10, 11 or 12 reports success to the result listener. A response
 * that is not OK, or any other code, fails the handler.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.commands.BaseCommand;
import io.mpos.accessories.miura.messages.commands.SetDisplayModeCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.specs.helper.ByteHelper;

/**
 * This chain requests devices restart
 * 
 */
public class RestartHandler extends AbstractMiuraHandler {

	public RestartHandler(MiuraPaymentAccessory accessory,
			ResultListener listener) {
		super(accessory, listener);
	}

	@Override
	public void start() {
		BaseCommand cmd = new SetDisplayModeCommand(true);

		accessory.sendData(cmd.toFrame().serialize());
	}

	@Override
	public Class[] getResponseClasses() {
		// A reset response is accepted but only logged; processResponse acts on status changes
		// alone.
		return new Class[] { MiuraResponseReset.class,
				MiuraUnsolicitedDeviceStatusChanged.class };
	}

	@Override
	public void processResponse(MiuraResponse response) {
		Log.d("MiuraRestartChainHandler", "got message: " + response);

		if (response instanceof MiuraUnsolicitedDeviceStatusChanged) {
			MiuraUnsolicitedDeviceStatusChanged msg = (MiuraUnsolicitedDeviceStatusChanged) response;

			// The SW code is logged in hex next to the status code, to trace which status ended
			// the restart.
			Log.t("MiuraRestartChainHandler",
					"message status=" + ByteHelper.toHexString(response.getSWCode())
							+ " status code="
							+ msg.getStatusCode());

			if (!isOkResponse(response)) {
				failWithAccessoryError();
				return;
			}

			// Only these three status codes count as a finished restart.
			if (msg.getStatusCode() == 11
					|| msg.getStatusCode() == 12
					|| msg.getStatusCode() == 10) {
				if (listener != null) {
					listener.onSuccess(this);
				}
			} else {
				failWithAccessoryError();
			}
		}
	}

	@Override
	protected void onError(DefaultMposError error) {
		// Errors are dropped when no listener was given.
		if (listener != null) {
			listener.onError(this, error);
		}
	}
}
