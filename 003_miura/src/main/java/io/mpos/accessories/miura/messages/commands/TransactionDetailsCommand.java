/*
 * Packs the amount, the application label, masked card data and the currency into one MPI/VIPA
 * command template. It sends the template with the shared proprietary class, instruction 0xD6, P1
 * 1 and a P2 chosen by the flag.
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

public final class TransactionDetailsCommand extends BaseCommand {

	private String amount, currencyCode, currencyExponent;
	private String label;
	private byte[] cardData;
	/**
	 * Used only for P2 in buildCommand: true sends 0x01, false sends 0x00.
	 */
	private boolean flag;

	public TransactionDetailsCommand(String amount, String currencyCode, String currencyExponent, boolean flag, String label, byte[] cardData) {
		this.amount = amount;
		this.currencyCode = currencyCode;
		this.currencyExponent = currencyExponent;
		this.flag = flag;
		this.label = label;
		this.cardData = cardData;
	}

	@Override
	protected final ApduCommand buildCommand() {
		
		ConstructedTlv data = new TagMpiVipaTemplateCommand();

		data.addItem(TagAmountAuthorized.create(this.amount));
		// The label is converted to ASCII bytes first, so the tag carries those bytes rather than
		// the Java string.
		data.addItem(TagApplicationLabel.create(EnDecodeHelper.toAscii(this.label)));
		// cardData is passed to MaskedTrack2 as raw bytes. Unlike AuthorizeTransactionCommand, the
		// currency tags below are always added, with no check that code or exponent is set.
		data.addItem(MaskedTrack2.fromBytes(cardData));
		data.addItem(TagTransactionCurrencyCode.create(this.currencyCode));
		data.addItem(TagTransactionCurrencyExponent.create(this.currencyExponent));
		
		return command(
				AuthorizeTransactionCommand.PROPRIETARY_CLASS,
				(byte)0xD6,
				(byte)0x01,
				(byte)(flag ? 0x01 : 0),
				data.serialize());
	}
}
