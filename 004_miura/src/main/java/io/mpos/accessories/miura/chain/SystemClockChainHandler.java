/*
 * Sets the accessory clock to the host's current time: start() sends a SetDateTimeCommand with new
 * Date(). processResponse then reports success to the listener when the system-clock reply has an
 * OK status, and an accessory error otherwise.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.commands.SetDateTimeCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponseSystemClock;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Date;

final public class SystemClockChainHandler extends AbstractMiuraHandler {
	
	public SystemClockChainHandler(final MiuraPaymentAccessory accessory, final ResultListener listener) {
		super(accessory, listener);
	}

	@Override
	public Class[] getResponseClasses() {
		return new Class[] {MiuraResponseSystemClock.class};
	}

	@Override
	public void processResponse(MiuraResponse response) {
		// Other response types are ignored, so the handler keeps waiting for the clock reply.
		if (response instanceof MiuraResponseSystemClock) {
			if (isOkResponse(response)) {
				if (listener != null) {
					listener.onSuccess(this);
				}
			}
			else {
				failWithAccessoryError();
			}
		}
	}

	@Override
	public void start() {
		SetDateTimeCommand setDateTimeCommand = new SetDateTimeCommand(new Date());
		
		accessory.sendData(setDateTimeCommand.toFrame().serialize());
	}

	@Override
	protected void onError(DefaultMposError error) {
		if (listener != null) {
			listener.onError(this, error);
		}
	}

}
