/*
 * Queries card presence by sending an active-interface command that lists every ActiveInterface
 * value. On a card status reply, the parsed presence flag is stored in the shared
 * CardPresenceState. The OperationListener is notified at most once, because success, error status
 * and failure each clear it after use. Later replies still update the state but report nothing.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.CardPresenceState;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public final class StatusModule implements VipaCommandModule {

	private CardPresenceState statusHandler;
	private VipaAccessoryIo accessory;
	private OperationListener callback;
	
	public StatusModule(CardPresenceState statusHandler, VipaAccessoryIo accessory, OperationListener callback) {
		this.statusHandler = statusHandler;
		this.accessory = accessory;
		this.callback = callback;
	}

	@Override
	public Collection<? extends ExpectedResponse> getResponseTypes() {
		return Collections.singleton(new CardStatusMessage());
	}

	@Override
	public void start() {
		EnumSet<AbstractCardProcessingModule.ActiveInterface> interfaces = EnumSet.allOf(AbstractCardProcessingModule.ActiveInterface.class);
		ActiveInterfaceCommand command = new ActiveInterfaceCommand(interfaces);
		accessory.send(command);
	}

	@Override
	public void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
		if (expectedResponse instanceof CardStatusMessage) {
			//use response.getTlv() to get the data
			CardStatusMessage.CardStatusFlags cardStatus = CardStatusMessage.parseCardStatus(response.getTlv());
			
			// The presence flag is written before the callback runs, so a listener that reads the
			// state in onSuccess sees the new value.
			this.statusHandler.setCardPresent(cardStatus.isCardPresent());
			if (callback != null) {
				callback.onSuccess(this);
				// Clearing the callback here turns any later status reply or error into a silent
				// update rather than a second completion.
				callback = null;
			}
		}		
	}

	@Override
	public void handleError(VipaResponse response) {
		if (callback != null) {
			// The error text ends with both status bytes in hex, right after "Vipa message SW: ".
			callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
			callback = null;
		}		
	}

	@Override
	public void onFailure(MposError error) {
		if (callback != null) {
			callback.onFailure(this, error);
			callback = null;
		}
	}


}
