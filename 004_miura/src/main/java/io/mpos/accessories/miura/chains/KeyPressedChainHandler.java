/*
 * Turns unsolicited key-press messages from the accessory into interaction results for a listener.
 * start sends nothing, so the handler only reacts to MiuraUnsolicitedKeyPressed messages routed to
 * it. Key code 13 becomes YES and 27 becomes CANCEL. Any other code is dropped without notifying
 * the listener. An unacknowledged message calls fail(), and errors reach the listener through
 * onError.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.InteractionListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.errors.DefaultMposError;

public class KeyPressedChainHandler extends AbstractMiuraChainHandler {

	private InteractionListener interactionListener;

	public KeyPressedChainHandler(MiuraPaymentAccessory accessory,
			InteractionListener interactionListener) {
		// No completion listener is passed; outcomes go only through interactionListener.
		super(accessory, null);
		this.interactionListener = interactionListener;				
	}

	@Override
	public Class[] getResponseClasses() {
		return new Class[] { MiuraUnsolicitedKeyPressed.class };
	}

	@Override
	public void processResponse(MiuraResponse response) {		
		if (response instanceof MiuraUnsolicitedKeyPressed) {
			if (!isAcknowledged(response)) {
				fail();
				return;
			}
			
			MiuraUnsolicitedKeyPressed keyPressed = (MiuraUnsolicitedKeyPressed) response;				
			InteractionResult result = InteractionResult.UNKNOWN;
			// Example: code 13 gives YES, which reaches onInteractionResult; a code such as 49
			// gives UNKNOWN and returns below, so nothing is reported for it.
			switch (keyPressed.getKeyCode()) {
			case 13: // enter
				result = InteractionResult.YES;
				break;
			case 27: // cancel
				result = InteractionResult.CANCEL;
				break;
			default:
				result = InteractionResult.UNKNOWN;
				break;
			}
		
			//only report if the user pressed yes or cancel
			if(result == InteractionResult.UNKNOWN)
				return;
			
						
			notifyResult(result);
		}
	}

	@Override
	public void start() {
		//nothing to do, because we just pass through intercepted messages
	}
	
	private void notifyResult(InteractionResult result) {
		if(interactionListener != null) {			
			interactionListener.onInteractionResult(this, result);
		}
	}

	@Override
	protected void notifyError(DefaultMposError error) {
		if(interactionListener != null) {
			interactionListener.onError(this, error);
		}
	}
}
