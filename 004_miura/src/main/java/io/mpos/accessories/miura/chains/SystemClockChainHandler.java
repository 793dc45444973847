/*
 * Sets the accessory's clock to the host's current time. start sends a SetDateTimeCommand built
 * from a new Date. The matching system clock response completes the chain through
 * onChainCompleted, or calls fail() if it is not acknowledged. Responses of any other type are
 * ignored.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.accessories.miura.messages.command.SetDateTimeCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseSystemClock;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Date;

public class SystemClockChainHandler extends AbstractMiuraChainHandler {

	public SystemClockChainHandler(MiuraPaymentAccessory accessory,
			ChainCompletionListener listener) {
		super(accessory, listener);
	}

	@Override
	public Class[] getResponseClasses() {
		return new Class[] { MiuraResponseSystemClock.class };
	}

	@Override
	public void processResponse(MiuraResponse response) {
		if (response instanceof MiuraResponseSystemClock) {
			if (!isAcknowledged(response)) {
				fail();
				return;
			}
			
			notifySuccess();
		}
	}

	@Override
	public void start() {
		sendSetClockCommand();
	}

	@Override
	protected void notifyError(DefaultMposError error) {
		if (listener != null) {
			listener.onError(this, error);
		}
	}

	private void notifySuccess() {
		if(listener != null) {
			listener.onChainCompleted(this);
		}
	}
	
	private void sendSetClockCommand() {
		// The Date captures the moment start runs; its encoding into the message is left to
		// SetDateTimeCommand.
		SetDateTimeCommand cmd = new SetDateTimeCommand(new Date());

		accessory.sendData(cmd.toMessage().serialize());		
	}
}
