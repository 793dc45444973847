/*
 * Shows the given text lines on the accessory and reports whether the accessory acknowledged them.
 * sendRequest prepares and sends the packet. handleResponse acts only on display-text responses:
 * it completes on success and calls notifyError otherwise.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.MiuraUtils;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseDisplayText;
import io.mpos.shared.errors.DefaultMposError;

public final class DisplayTextCommand extends MiuraResponseHandler {
	private String[] lines;

	public DisplayTextCommand(MiuraPaymentAccessory miuraPaymentAccessory, String[] strArr, CompletionListener completionListener) {
		super(miuraPaymentAccessory, completionListener);
		// The caller's array is kept by reference. Any change MiuraUtils.replaceSymbols makes can
		// reach the packet only through this array, because its return value is not used.
		this.lines = strArr;
	}

	@Override
	public final Class[] getResponseClasses() {
		return new Class[]{MiuraResponseDisplayText.class};
	}

	@Override
	public final void handleResponse(MiuraResponse miuraResponse) {
		if (miuraResponse instanceof MiuraResponseDisplayText) {
			if (isSuccessful(miuraResponse)) {
				if (this.listener != null) {
					this.listener.onCompleted(this);
				}
			} else {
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
		// Symbol replacement runs only when the accessory reports UTF-8 support, and that same
		// check sets the command's encoding. Each call to sendRequest runs the replacement on the
		// stored lines again.
		if (this.accessory.supportsUTF8()) {
			MiuraUtils.replaceSymbols(this.lines);
		}
		MiuraDisplayTextCommand miuraDisplayTextCommand = new MiuraDisplayTextCommand(this.lines, false);
		miuraDisplayTextCommand.setUtf8(this.accessory.supportsUTF8());
		this.accessory.sendData(miuraDisplayTextCommand.toPacket().serialize(), true);
	}
}
