/*
 * Sends a reset command to the Miura accessory and turns the abort response into a completion or
 * error callback on the listener. With confirmAbort set, a failed response carrying one fixed
 * status-word pair still counts as completion, and other failures become an accessory error.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;

public final class ConditionalAbortCommand extends MiuraResponseHandler {
	/**
	 * Status-word pair accepted as completion when confirmAbort is set.
	 */
	private static final byte[] expectedSwBytes = new byte[]{(byte) 159, (byte) 65};

	private boolean confirmAbort;

	/**
	 * Defaults confirmAbort to false, so only a successful response completes.
	 */
	public ConditionalAbortCommand(MiuraPaymentAccessory miuraPaymentAccessory, CompletionListener completionListener) {
		this(miuraPaymentAccessory, false, completionListener);
	}

	public ConditionalAbortCommand(MiuraPaymentAccessory miuraPaymentAccessory, boolean confirmAbort, CompletionListener completionListener) {
		super(miuraPaymentAccessory, completionListener);
		this.confirmAbort = confirmAbort;
	}

	@Override
	public final Class<?>[] getResponseClasses() {
		return new Class[]{MiuraResponseAbort.class};
	}

	@Override
	public final void handleResponse(MiuraResponse miuraResponse) {
		// Responses of any other type are ignored.
		if (miuraResponse instanceof MiuraResponseAbort) {
			if (this.confirmAbort) {
				if (!isSuccessful(miuraResponse)) {
					if (miuraResponse.getSw1() == expectedSwBytes[0] && miuraResponse.getSw2() == expectedSwBytes[1]) {
						if (this.listener != null) {
							this.listener.onCompleted(this);
						}
					} else {
						onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "received error response for abort: " + miuraResponse.toString()));
					}
				} else if (this.listener != null) {
					this.listener.onCompleted(this);
				}
			} else if (isSuccessful(miuraResponse)) {
				if (this.listener != null) {
					this.listener.onCompleted(this);
				}
			} else {
				// Without confirmAbort, an unsuccessful response is an error even if it carries
				// the accepted status pair.
				notifyError();
			}
		}
	}

	@Override
	protected final void onError(DefaultMposError mposError) {
		if (this.listener != null) {
			this.listener.onError(this, mposError);
		}
	}

	@Override
	public final void sendRequest() {
		// The reply to this reset packet is handled as a MiuraResponseAbort.
		this.accessory.sendData(new MiuraResetCommand().toPacket().serialize());
	}
}
