package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.accessories.miura.messages.command.MiuraCommand;
import io.mpos.accessories.miura.messages.command.SetOptionCommand;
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
public class RestartChainHandler extends AbstractMiuraChainHandler {

	public RestartChainHandler(MiuraPaymentAccessory accessory,
			ChainCompletionListener listener) {
		super(accessory, listener);
	}

	@Override
	public void start() {
		MiuraCommand cmd = new SetOptionCommand(true);

		accessory.sendData(cmd.toMessage().serialize());
	}

	@Override
	public Class[] getResponseClasses() {
		return new Class[] { MiuraResponseReset.class,
				MiuraUnsolicitedDeviceStatusChanged.class };
	}

	@Override
	public void processResponse(MiuraResponse response) {
		Log.d("MiuraRestartChainHandler", "got message: " + response);

		if (response instanceof MiuraUnsolicitedDeviceStatusChanged) {
			MiuraUnsolicitedDeviceStatusChanged msg = (MiuraUnsolicitedDeviceStatusChanged) response;

			Log.t("MiuraRestartChainHandler",
					"message status=" + ByteHelper.toHexString(response.getSWCode())
							+ " status code="
							+ msg.getDeviceStatus());

			if (!isAcknowledged(response)) {
				fail();
				return;
			}

			if (msg.getDeviceStatus() == 11
					|| msg.getDeviceStatus() == 12
					|| msg.getDeviceStatus() == 10) {
				if (listener != null) {
					listener.onChainCompleted(this);
				}
			} else {
				fail();
			}
		}
	}

	@Override
	protected void notifyError(DefaultMposError error) {
		if (listener != null) {
			listener.onError(this, error);
		}
	}
}
