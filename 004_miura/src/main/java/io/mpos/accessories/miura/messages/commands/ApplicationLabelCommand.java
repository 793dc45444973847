/*
 * Builds an APDU with class 0xde, instruction 0xd6 and P1 0x01. It sends an amount, an application
 * label, masked track 2 bytes and a currency code and exponent inside one command template. The
 * enabled flag travels only in P2: 0x01 when true, 0x00 when false.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.tlv.MaskedTrack2;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagApplicationLabel;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class ApplicationLabelCommand extends BaseCommand {
	
	private String amount;
	private String currencyCode;
	private String currencyExponent;
	private boolean enabled;
	private String label;
	/**
	 * Raw bytes, wrapped as a MaskedTrack2 item when the command is built.
	 */
	private byte[] data;
	
	/**
	 * No argument is checked here; each value goes straight to its tag factory in buildCommand.
	 */
	public ApplicationLabelCommand(String amount, String currencyCode, String currencyExponent, boolean enabled, String label, byte[] data) {
		this.amount = amount;
		this.currencyCode = currencyCode;
		this.currencyExponent = currencyExponent;
		this.enabled = enabled;
		this.label = label;
		this.data = data;
	}
	
	@Override
	protected final ApduCommand buildCommand() {
		ConstructedTlv tlv = new TagMpiVipaTemplateCommand();
		tlv.addItem(TagAmountAuthorized.create(this.amount));
		// The label string is converted to ASCII bytes before it is wrapped in the label tag.
		tlv.addItem(TagApplicationLabel.create(EnDecodeHelper.toAscii(this.label)));
		tlv.addItem(MaskedTrack2.fromBytes(this.data));
		tlv.addItem(TagTransactionCurrencyCode.create(this.currencyCode));
		tlv.addItem(TagTransactionCurrencyExponent.create(this.currencyExponent));
		
		return command((byte) 0xde, (byte) 0xd6, (byte) 0x01, enabled ? (byte) 0x01 : (byte) 0x00, tlv.serialize());
	}
}
