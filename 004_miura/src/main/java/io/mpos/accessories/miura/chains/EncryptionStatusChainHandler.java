/*
 * Asks the accessory for its encryption status and reports two states to a listener. start sends a
 * ConfirmCommand. processResponse handles only the MiuraResponseP2PEStatus2 reply. An
 * unacknowledged reply calls fail(). Otherwise the reply's key status becomes the dukpt state and
 * its root status becomes the transport state, and both go to onEncryptionChanged. Every listener
 * call is skipped when encryptionListener is null.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.EncryptionDetailsListener;
import io.mpos.accessories.miura.messages.command.ConfirmCommand;
import io.mpos.accessories.miura.messages.command.MiuraCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEStatus2;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.errors.DefaultMposError;

public class EncryptionStatusChainHandler extends AbstractMiuraChainHandler {

	private EncryptionDetailsListener encryptionListener;

	public EncryptionStatusChainHandler(MiuraPaymentAccessory accessory,
			EncryptionDetailsListener encryptionListener) {
		// No completion listener is passed; results and errors go only through encryptionListener.
		super(accessory, null);
		this.encryptionListener = encryptionListener;
	}

	@Override
	public Class[] getResponseClasses() {
		return new Class[] { MiuraResponseP2PEStatus2.class };
	}

	@Override
	public void processResponse(MiuraResponse response) {
		if (response instanceof MiuraResponseP2PEStatus2) {
			if (!isAcknowledged(response)) {
				fail();
				return;
			}
			MiuraResponseP2PEStatus2 status = (MiuraResponseP2PEStatus2) response;

			// Both states start as UNKNOWN, so a status value that none of the switch cases cover
			// is reported as UNKNOWN.
			EncryptionDetailsState dukpt = EncryptionDetailsState.UNKNOWN;
			EncryptionDetailsState transport = EncryptionDetailsState.UNKNOWN;

			switch (status.getKeyStatus()) {
			case UNKNOWN:
				dukpt = EncryptionDetailsState.UNKNOWN;
				break;
			case NOT_INITIALIZED:
				dukpt = EncryptionDetailsState.NOT_INITIALIZED;
				break;
			case AWAITING_KEYS:
				dukpt = EncryptionDetailsState.AWAITING_KEYS;
				break;
			case ERROR:
				dukpt = EncryptionDetailsState.ERROR;
				break;
			case READY:
				dukpt = EncryptionDetailsState.READY;
				break;
			default:
				break;
			}

			switch (status.getRootStatus()) {
			case UNKNOWN:
				transport = EncryptionDetailsState.UNKNOWN;
				break;
			case NOT_INITIALIZED:
				transport = EncryptionDetailsState.NOT_INITIALIZED;
				break;
			case AWAITING_KEYS:
				transport = EncryptionDetailsState.AWAITING_KEYS;
				break;
			case ERROR:
				transport = EncryptionDetailsState.ERROR;
				break;
			case READY:
				transport = EncryptionDetailsState.READY;
				break;
			default:
				break;
			}

			// Argument order is transport first, then dukpt, matching notifyEncryptionDetails and
			// onEncryptionChanged; swapping them would report the root status as the dukpt state.
			notifyEncryptionDetails(transport, dukpt);
		}
	}

	@Override
	public void start() {
		sendStatusCommand();
	}

	@Override
	protected void notifyError(DefaultMposError error) {
		if (encryptionListener != null) {
			encryptionListener.onError(this, error);
		}
	}

	private void notifyEncryptionDetails(EncryptionDetailsState transport,
			EncryptionDetailsState dukpt) {
		if (encryptionListener != null) {
			encryptionListener.onEncryptionChanged(this, transport, dukpt);
		}
	}

	private void sendStatusCommand() {
		// A plain ConfirmCommand is the request, and the reply this handler accepts is the P2PE
		// status response listed in getResponseClasses.
		MiuraCommand command = new ConfirmCommand();

		accessory.sendData(command.toMessage().serialize());
	}

}
