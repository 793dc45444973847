/*
 * Sends a reset packet as its abort request and reports the reply to the completion listener. Only
 * abort-type responses are acted on: a success status completes the command, and any other status
 * goes to notifyError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.shared.errors.DefaultMposError;

public final class AbortCommand extends MiuraResponseHandler {
	public AbortCommand(MiuraPaymentAccessory miuraPaymentAccessory, CompletionListener completionListener) {
		super(miuraPaymentAccessory, completionListener);
	}

	@Override
	public final Class[] getResponseClasses() {
		// Only the abort response type is declared, and handleResponse ignores every other type as
		// well.
		return new Class[]{MiuraResponseAbort.class};
	}

	@Override
	public final void handleResponse(MiuraResponse response) {
		if (response instanceof MiuraResponseAbort) {
			if (isSuccessful(response)) {
				if (listener != null) {
					listener.onCompleted(this);
				}
			} else {
				notifyError();
			}
		}
	}

	@Override
	protected final void onError(DefaultMposError mposError) {
		if (listener != null) {
			listener.onError(this, mposError);
		}
	}

	@Override
	public final void sendRequest() {
		// A new reset command is built on each call, and its serialized packet is sent as-is.
		this.accessory.sendData(new MiuraResetCommand().toPacket().serialize());
	}
}
