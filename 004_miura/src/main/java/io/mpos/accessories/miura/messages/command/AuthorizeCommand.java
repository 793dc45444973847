/*
 * Builds the APDU that starts an authorisation, with CLA 0xDE and INS 0xD1. The constructor checks
 * and stores the amount, the flags, an optional currency pair and a date. buildCommand packs these
 * as TLV items inside one CommandTemplateTlv, and the serialized template becomes the APDU data.
 * MiuraCommand.toMessage calls buildCommand and frames the result. Items go in a fixed order:
 * amount, date, time, the AppSelectionRequest flag and transaction type, then the optional
 * TrmState and currency items.
 */
package io.mpos.accessories.miura.messages.command;

import io.mpos.accessories.miura.tags.AppSelectionRequest;
import io.mpos.accessories.miura.tlv.TrmState;
import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.iso7816.ApduCommand;

import java.util.Date;

public class AuthorizeCommand extends MiuraCommand {

	private String amount;
	private boolean refund = false;
	private boolean includeCapabilities = false;
	private boolean forceOnline = false;
	private boolean hasCurrency = false;
	private String currencyCode;
	private String currencyExponent;
	/**
	 * Defaults to the moment the object is created. The constructor replaces it only for a
	 * non-null date, so a null date means the construction time, not the build time.
	 */
	private Date date = new Date();
	
	public AuthorizeCommand(String amount, boolean refund, String currencyCode, String currencyExponent, Date date, boolean requestCapabilities, boolean forceOnline) {
		if (amount == null) {
			throw new IllegalArgumentException("The amount must not be 'null'");
		} else {
			this.amount = amount;
		}
		
		this.refund = refund;
		this.includeCapabilities = requestCapabilities;
		this.forceOnline = forceOnline;
		
		// Code and exponent must come as a pair. A half-set pair is rejected here, so buildCommand
		// can rely on hasCurrency alone.
		if ((currencyCode != null) && (currencyExponent == null)) {
			throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or both 'null'");
		} else if ((currencyCode == null) && (currencyExponent != null)) {
			throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or both 'null'");
		} else if ((currencyCode != null) && (currencyExponent != null)) {
			this.hasCurrency = true;
			this.currencyCode = currencyCode;
			this.currencyExponent = currencyExponent;
		}
		
		if (date != null) {
			this.date = date;
		}
	}

	@Override
	public ApduCommand buildCommand() {
		ConstructedTlv command = new CommandTemplateTlv();

		TagAmountAuthorized amount = TagAmountAuthorized.create(this.amount);
		command.addItem(amount);
		
		TagTransactionDate date = TagTransactionDate.create(this.date);
		command.addItem(date);
		
		// Date and time are both taken from the same Date, so the two tags describe one instant.
		TagTransactionTime time = TagTransactionTime.create(this.date);
		command.addItem(time);
		
		AppSelectionRequest forceOnline;
		if (this.forceOnline) {
			forceOnline = AppSelectionRequest.forEnabled();
		} else {
			forceOnline = AppSelectionRequest.forDisabled();
		}
		command.addItem(forceOnline);
		
		// A refund maps to transaction type "20"; any other transaction maps to "00".
		TagTransactionType transactionType = TagTransactionType.create(this.refund ? "20" : "00");
		command.addItem(transactionType);
		
		// The TrmState item is added only when capabilities were requested in the constructor.
		if (this.includeCapabilities) {
			TrmState capabilities = TrmState.newState();
			command.addItem(capabilities);
		}
		
		if (this.hasCurrency) {
			TagTransactionCurrencyCode currencyCode = TagTransactionCurrencyCode.create(this.currencyCode);
			command.addItem(currencyCode);
			
			TagTransactionCurrencyExponent currencyExponent = TagTransactionCurrencyExponent.create(this.currencyExponent);
			command.addItem(currencyExponent);
		}
		
		return apduWithData((byte) 0xDE, (byte) 0xD1, (byte) 0x00, (byte) 0x00, command.serialize());
	}

}
