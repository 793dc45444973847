/*
 * Builds an APDU with CLA 0xDE, INS 0xD6 and P1 0x01. Its data is one CommandTemplateTlv holding,
 * in order, the amount, the application label, a MaskedTrack2 item, the currency code and the
 * currency exponent. The constructor only stores its five strings. All conversion to tags happens
 * when buildCommand runs, so any failure in it shows up then, not at construction.
 */
package io.mpos.accessories.miura.messages.command;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tags.MaskedTrack2;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagApplicationLabel;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public class SetTransactionDataCommand extends MiuraCommand {

	/**
	 * Package-private fields. Unlike in AuthorizeCommand, all five values are used
	 * unconditionally, with no optional currency pair.
	 */
	String amount;
	String currencyCode;
	String currencyExponent;
	String label;
	String terminalData;
	
	public SetTransactionDataCommand(String amount, String currencyCode, String currencyExponent, String label, String terminalData) {
		this.amount = amount;
		this.currencyCode = currencyCode;
		this.currencyExponent = currencyExponent;
		this.label = label;
		this.terminalData = terminalData;
	}
	
	@Override
	protected ApduCommand buildCommand() {
		ConstructedTlv command = new CommandTemplateTlv();
		
		// TagAmountAuthorized
		TagAmountAuthorized amount = TagAmountAuthorized.create(this.amount);
		// The order of these addItem calls is the order of serialization. The label and terminal
		// data strings are turned into ASCII bytes before wrapping, while the amount and currency
		// values go to their tag factories as strings.
		command.addItem(amount);
		
		// TagApplicationLabel
		TagApplicationLabel label = TagApplicationLabel.create(EnDecodeHelper.toAscii(this.label));
		command.addItem(label);
		
		// MaskedTrack2
		MaskedTrack2 terminalData = MaskedTrack2.fromBytes(EnDecodeHelper.toAscii(this.terminalData));
		command.addItem(terminalData);
		
		// TagTransactionCurrencyCode
		TagTransactionCurrencyCode currencyCode = TagTransactionCurrencyCode.create(this.currencyCode);
		command.addItem(currencyCode);
		
		// TagTransactionCurrencyExponent
		TagTransactionCurrencyExponent currencyExponent = TagTransactionCurrencyExponent.create(this.currencyExponent);
		command.addItem(currencyExponent);
		
		// The whole template is serialized once as the APDU data, and P1 is fixed at 0x01.
		return apduWithData((byte) 0xDE, (byte) 0xD6, (byte) 0x01, (byte) 0x00, command.serialize());
	}

}
