/*
 * Asks the accessory for card data using the prompts in the parameters, and turns the reply into a
 * DefaultCardData for the listener. A template reply is searched for SRED data, SRED key serial
 * number, PAN and expiry date TLVs, and each of these is optional. The PAN is masked before it
 * leaves this class. An empty solicited reply is reported as a timeout, and status 9F 43 as a user
 * abort. Every other error status or failure goes to listener.failure.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.CardHelper;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagExtractor;

import java.util.Arrays;
import java.util.Collection;

public final class CardDataModule implements VipaCommandModule {

	private final VipaAccessoryIo accessory;
	private final AskForCardDataParameters parameters;
	private final AskForCardDataListener listener;
	
	public CardDataModule(AskForCardDataParameters parameters, VipaAccessoryIo accessory, AskForCardDataListener listener) {
		this.parameters = parameters;
		this.accessory = accessory;
		this.listener = listener;
	}

	@Override
	public Collection<? extends ExpectedResponse> getResponseTypes() {
		// Both kinds are told apart in handleResponse: a template carries card data, while an
		// empty message is read as a timeout.
		return Arrays.asList(new SolicitedTemplateMessage(), new SolicitedEmptyMessage());
	}

	@Override
	public void start() {
		CardDataCommand command = new CardDataCommand(parameters.getCardDataPrompts());
		accessory.send(command);		
	}

	@Override
	public void handleResponse(VipaResponse response,
			ExpectedResponse expectedResponse) {
		if (expectedResponse instanceof SolicitedTemplateMessage) {
			SolicitedTemplateMessage templateMessage = (SolicitedTemplateMessage) expectedResponse;
			
			String sredData = null;
			// Each tag is checked with containsPrimitive before extraction, so an absent tag
			// leaves its value null instead of calling extractFirstPrimitive. When a tag repeats,
			// only its first occurrence is used.
			if (TagExtractor.containsPrimitive(SredDataTlv.TAG_BYTES, response.getTlv())) {
				SredDataTlv sredDataTlv = SredDataTlv.fromPrimitive(TagExtractor.extractFirstPrimitive(SredDataTlv.TAG_BYTES, response.getTlv()));
				sredData = sredDataTlv.getValueAsString();
			}
			
			String sredKeySerialNumber = null;
			if (TagExtractor.containsPrimitive(SredKeySerialNumberTlv.TAG_BYTES, response.getTlv())) {
				SredKeySerialNumberTlv sredKeySerialNumberTlv = SredKeySerialNumberTlv.fromPrimitive(TagExtractor.extractFirstPrimitive(SredKeySerialNumberTlv.TAG_BYTES, response.getTlv()));
				sredKeySerialNumber = sredKeySerialNumberTlv.getValueAsString();
			}
			
			String maskedPan = null;
			if (TagExtractor.containsPrimitive(PanData.TAG, response.getTlv())) {
				PanData panDataTlv = PanData.fromTlv(TagExtractor.extractFirstPrimitive(PanData.TAG, response.getTlv()));
				String pan = panDataTlv.getValueAsString();
				// Only the masked form is kept, and the raw PAN never leaves this block.
				maskedPan = CardHelper.maskAccountNumber(pan);
			}
			
			// The pair is used only as a holder for the expiry parts: the title takes the last two
			// characters and the message the first two.
			SolicitedTemplateMessage.MessageTextPair messageText = new SolicitedTemplateMessage.MessageTextPair();
			if (TagExtractor.containsPrimitive(VipaCardExpiryDateTlv.TAG_BYTES, response.getTlv())) {
				VipaCardExpiryDateTlv expiryDateTlv = VipaCardExpiryDateTlv.fromPrimitive(TagExtractor.extractFirstPrimitive(VipaCardExpiryDateTlv.TAG_BYTES, response.getTlv()));
				String expiryDateStringValue = expiryDateTlv.getValueAsString();
		      	// A value of any other length leaves the pair as constructed. For "2512", the
		      	// title becomes "12" and the message "25".
		      	if (expiryDateStringValue.length() == 4) {
		      		messageText.setTitle(expiryDateStringValue.substring(2, 4));
		      		messageText.setMessage(expiryDateStringValue.substring(0, 2));
		      	}
			}
			// The expiry parts reach DefaultCardData as its fourth and fifth arguments, in
			// title-then-message order.
			listener.success( new DefaultCardData(sredData, sredKeySerialNumber, maskedPan, messageText.getTitle(), messageText.getMessage()));
		} else if (expectedResponse instanceof SolicitedEmptyMessage) {
			listener.aborted(AbortReason.TIMED_OUT);
		}
		
	}

	@Override
	public void handleError(VipaResponse response) {
		// 9F 43 is the only status pair mapped to USER_ABORTED. Every other pair becomes an
		// ACCESSORY_ERROR whose text ends with both bytes in hex.
		if (response.getSw1() ==  (byte) 0x9F && response.getSw2() ==  (byte) 0x43) {
			listener.aborted(AbortReason.USER_ABORTED);
		} else {
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
		}
	}

	@Override
	public void onFailure(MposError error) {
		listener.failure(error);		
	}

}
