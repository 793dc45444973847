/*
 * Reads the accessory's encryption status and reports root and key states to an
 * EncryptionDetailsListener. start sends a version command, and processResponse accepts
 * MiuraResponseP2PEStatus2 replies. Both KeyStatus values are translated into
 * EncryptionDetailsState and reported together. A non-OK reply fails through
 * failWithAccessoryError, and its error reaches onFailure via onError.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.EncryptionDetailsListener;
import io.mpos.accessories.miura.messages.commands.GetVersionCommand;
import io.mpos.accessories.miura.messages.response.KeyStatus;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEStatus2;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.errors.DefaultMposError;

public final class EncryptionStatusOperation extends AbstractMiuraHandler {

	private EncryptionDetailsListener listener;

    public EncryptionStatusOperation(MiuraPaymentAccessory accessory, EncryptionDetailsListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[] { MiuraResponseP2PEStatus2.class };
    }

    @Override
    public final void processResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseP2PEStatus2) {
            if (isOkResponse(response)) {
                MiuraResponseP2PEStatus2 p2PEStatus2Response = (MiuraResponseP2PEStatus2) response;

                // Each KeyStatus constant maps to the EncryptionDetailsState of the same name;
                // UNKNOWN is the starting value, so it remains if no case matches.
                EncryptionDetailsState keyState = EncryptionDetailsState.UNKNOWN;
                switch (p2PEStatus2Response.getKeyStatus()) {
                    case READY:
                        keyState = EncryptionDetailsState.READY;
                        break;
                    case AWAITING_KEYS:
                        keyState = EncryptionDetailsState.AWAITING_KEYS;
                        break;
                    case ERROR:
                        keyState = EncryptionDetailsState.ERROR;
                        break;
                    case NOT_INITIALIZED:
                        keyState = EncryptionDetailsState.NOT_INITIALIZED;
                        break;
                    case UNKNOWN:
                        keyState = EncryptionDetailsState.UNKNOWN;
                        break;
                }

				// The root status goes through the same one-to-one mapping as the key status.
				EncryptionDetailsState rootState = EncryptionDetailsState.UNKNOWN;
				switch (p2PEStatus2Response.getRootStatus()) {
					case READY:
						rootState = EncryptionDetailsState.READY;
						break;
					case AWAITING_KEYS:
						rootState = EncryptionDetailsState.AWAITING_KEYS;
						break;
					case ERROR:
						rootState = EncryptionDetailsState.ERROR;
						break;
					case NOT_INITIALIZED:
						rootState = EncryptionDetailsState.NOT_INITIALIZED;
						break;
					case UNKNOWN:
						rootState = EncryptionDetailsState.UNKNOWN;
						break;
				}
				
                if (listener != null) {
                    // The root state is passed first and the key state second, the reverse of the
                    // order in which they are computed.
                    listener.onEncryptionDetails(this, rootState, keyState);
                }
            } else {
                failWithAccessoryError();
            }
        }
    }

    @Override
    public final void start() {
        GetVersionCommand command = new GetVersionCommand();
        this.accessory.sendData(command.toFrame().serialize());
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onFailure(this, error);
        }
    }

}
