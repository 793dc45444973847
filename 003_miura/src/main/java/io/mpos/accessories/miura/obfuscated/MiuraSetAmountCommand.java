/*
 * Builds an APDU (CLA 0xD2, INS 0x04) whose data is a TLV template assembled from the constructor
 * values. The template always holds a secure prompt made from the first three date entries and a
 * two-byte number format. Optional numeric text follows. Last come the EMV currency code, exponent
 * and amount items plus a label-line item of 0x01, added only when currency code, exponent and
 * amount are all set.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class MiuraSetAmountCommand extends MiuraCommand {
	
	private final byte format1;
	
	private final byte format2;
	
	private final boolean flag1;
	
	private final boolean flag2;
	
	private final int[] date;
	
	private String fieldText;
	
	private String amount;
	
	private String currencyCode;
	
	private String currencyExponent;
	
	public MiuraSetAmountCommand(byte format1, byte format2, String fieldText, String amount, String currencyCode,
								 String currencyExponent, boolean flag1, boolean flag2, int[] date) {
		this.format1 = format1;
		this.format2 = format2;
		this.flag1 = flag1;
		this.flag2 = flag2;
		this.date = date;
		this.fieldText = fieldText;
		this.currencyCode = currencyCode;
		this.currencyExponent = currencyExponent;
		this.amount = amount;
	}
	
	@Override
	public final ApduCommand buildCommand() {
		// date must hold at least three entries, or indexing throws
		// ArrayIndexOutOfBoundsException.
		SecurePromptTlv promptTlv = SecurePromptTlv.fromValues(date[0], date[1], date[2]);
		NumberFormatTlv numberFormatTlv = NumberFormatTlv.of(format1, format2);
		TagMpiVipaTemplateCommand template = new TagMpiVipaTemplateCommand(new TlvObject[]{promptTlv, numberFormatTlv});
		
		if (fieldText != null) {
			NumericDataTlv tlv = NumericDataTlv.fromString(fieldText);
			template.addItem(tlv);
		}
		
		
		// If any of the three is null, all four amount items are left out, so a partial set is
		// never sent.
		if (currencyCode != null && currencyExponent != null && amount != null) {
			// These locals shadow the fields of the same names, so the field values are read
			// through this.
			TagTransactionCurrencyCode currencyCode = TagTransactionCurrencyCode.create(this.currencyCode);
			TagTransactionCurrencyExponent currencyExponent = TagTransactionCurrencyExponent.create(this.currencyExponent);
			TagAmountAuthorized amountAuthorized = TagAmountAuthorized.create(String.valueOf(amount));
			AmountLabelLineTlv amountLabelLineTlv = AmountLabelLineTlv.of((byte) 0x01);
			template.addItem(currencyCode);
			template.addItem(currencyExponent);
			template.addItem(amountAuthorized);
			template.addItem(amountLabelLineTlv);
		}
		
		
		byte[] data = template.serialize();
		
		byte CLA = (byte) 0xD2;
		byte INS = (byte) 0x04;
		// P1 comes from flag2 and P2 from flag1, the reverse of their order in the constructor.
		byte P1 = flag2 ? (byte) 0x01 : (byte) 0x00;
		byte P2 = flag1 ? (byte) 0x01 : (byte) 0x00;
		return createCommand(CLA, INS, P1, P2, data);
	}
}
