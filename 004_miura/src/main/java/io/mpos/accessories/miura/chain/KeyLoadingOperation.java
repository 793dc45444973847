/*
 * Runs one step of key loading. start sends a command chosen by the step, and the matching import
 * or initialise response decides the outcome. The outcome is reported to the result listener,
 * which may be null.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.commands.BaseCommand;
import io.mpos.accessories.miura.messages.commands.GetBlockCommand;
import io.mpos.accessories.miura.messages.commands.ResetCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEImport;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEInitialise;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class KeyLoadingOperation extends AbstractMiuraHandler {

	KeyLoadingStep operation;
	
	public KeyLoadingOperation(MiuraPaymentAccessory accessory, KeyLoadingStep operation, ResultListener listener) {
		super(accessory, listener);
		this.operation = operation;
	}

	@Override
	public Class[] getResponseClasses() {
		return new Class[] { MiuraResponseP2PEImport.class, MiuraResponseP2PEInitialise.class };
	}

	@Override
	public void processResponse(MiuraResponse response) {		
		// Both response kinds are handled alike; any other response class is ignored.
		if(response instanceof MiuraResponseP2PEImport || response instanceof MiuraResponseP2PEInitialise) {
			
			if(!isOkResponse(response)) {
				//a failed p2pe import is only reported when it carries an error message
				if(response instanceof MiuraResponseP2PEImport) {
					MiuraResponseP2PEImport msg = (MiuraResponseP2PEImport) response;
					if(msg.getErrorMessage() != null) {
						Log.e("MiuraP2PEChainHandler", "import failed "+ msg.getErrorMessage());
						failWithAccessoryError();
					}
				} else {
					// A failed initialise always fails the handler, whether or not it carries a
					// message.
					failWithAccessoryError();
				}
				return;				
			}
			
			// An OK response of either kind counts as success for the step.
			if(listener != null) {
				listener.onSuccess(this);
			}			
		}
	}

	@Override
	public void start() {
		sendCommand();
	}
	
	@Override
	protected void onError(DefaultMposError error) {
		if(listener != null) {
			listener.onError(this, error);
		}
	}
	
	protected void sendCommand() {
		BaseCommand command = null;
		// IMPORT sends a reset command; any other step sends a get block command.
		if(operation.equals(KeyLoadingStep.IMPORT)) {
			command = new ResetCommand();
		}
		else {
			command = new GetBlockCommand();
		}
		accessory.sendData(command.toFrame().serialize());
	}
}
