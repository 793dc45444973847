package io.mpos.accessories.miura.chains;

import android.util.Log;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.accessories.miura.messages.command.ClearStateCommand;
import io.mpos.accessories.miura.messages.command.MiuraCommand;
import io.mpos.accessories.miura.messages.command.ResetStateCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEImport;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEInitialise;
import io.mpos.shared.errors.DefaultMposError;

public class P2PEChainHandler extends AbstractMiuraChainHandler {

	P2PEOperation operation;
	
	public P2PEChainHandler(MiuraPaymentAccessory accessory, P2PEOperation operation, ChainCompletionListener listener) {
		super(accessory, listener);
		this.operation = operation;
	}

	@Override
	public Class[] getResponseClasses() {
		return new Class[] { MiuraResponseP2PEImport.class, MiuraResponseP2PEInitialise.class };
	}

	@Override
	public void processResponse(MiuraResponse response) {		
		if(response instanceof MiuraResponseP2PEImport || response instanceof MiuraResponseP2PEInitialise) {
			
			if(!isAcknowledged(response)) {
				//a failed p2pe import is only reported when it carries an error message
				if(response instanceof MiuraResponseP2PEImport) {
					MiuraResponseP2PEImport msg = (MiuraResponseP2PEImport) response;
					if(msg.getErrorMessage() != null) {
						Log.e("MiuraP2PEChainHandler", "import failed "+ msg.getErrorMessage());
						fail();
					}
				} else {
					fail();
				}
				return;				
			}
			
			if(listener != null) {
				listener.onChainCompleted(this);
			}			
		}
	}

	@Override
	public void start() {
		sendCommand();
	}
	
	@Override
	protected void notifyError(DefaultMposError error) {
		if(listener != null) {
			listener.onError(this, error);
		}
	}
	
	protected void sendCommand() {
		MiuraCommand command = null;
		if(operation.equals(P2PEOperation.IMPORT)) {
			command = new ResetStateCommand();
		}
		else {
			command = new ClearStateCommand();
		}
		accessory.sendData(command.toMessage().serialize());
	}
}
