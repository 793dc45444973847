/*
 * Builds the APDU that starts an amount authorisation on the reader. The constructor checks the
 * arguments and stores the values. buildCommand then packs them as TLV items into one command
 * template and wraps the serialized template in an APDU with class byte 0xde. The mode given at
 * construction decides two things: whether application-selection and TRM items are added, and
 * which instruction byte is sent. The one date passed in feeds both the transaction date tag and
 * the transaction time tag.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.tlv.ApplicationSelectionRequest;
import io.mpos.accessories.miura.tlv.CommonDebitMode;
import io.mpos.accessories.miura.tlv.TrmState;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTerminalIdentification;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.Date;

public final class AmountAuthorizeCommand extends BaseCommand {
	
	/**
	 * Required: a null amount is rejected in the constructor, and the string is handed unchanged
	 * to TagAmountAuthorized.
	 */
	private String amount;
	private boolean online = false;
	
	private boolean secondaryOption = false;
	private boolean primaryOption = false;
	/**
	 * True only when both code and exponent were given; it is the sole gate for the two currency
	 * tags in buildCommand.
	 */
	private boolean hasCurrencyCode = false;
	
	private String currencyCode;
	private String currencyExponent;
	private Date date = new Date();
	/**
	 * Compared against the AuthorizationMode constants. DEFAULT_TYPE adds the selection items,
	 * ALTERNATE_TYPE switches the instruction to 0xc1, and any other value gets neither.
	 */
	private int mode = AuthorizationMode.DEFAULT_TYPE;
	private String terminalId;
		
	// primaryOption, secondaryOption and terminalId are not taken from the arguments
	public AmountAuthorizeCommand(String amount, boolean online, String currencyCode, String currencyExponent, Date date, boolean primaryOption, boolean secondaryOption, String terminalId, int mode) {
		if (amount == null) {
			throw new IllegalArgumentException("The amount must not be 'null'");
		}
		// Code and exponent must come as a pair, so exactly one null in either order is rejected.
		// The currency tags are then either both sent or both left out.
		if (currencyCode != null && currencyExponent == null) {
			throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or both 'null'");
		}
		if (currencyCode == null && currencyExponent != null) {
			throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or both 'null'");
		}
        this.amount = amount;
        this.online = online;
        // With both flags fixed to true, default mode always takes the next-occurrence branch and
        // always appends the TRM state item.
        this.secondaryOption = true;
        this.primaryOption = true;
        if (currencyCode != null && currencyExponent != null) {
            this.hasCurrencyCode = true;
            this.currencyCode = currencyCode;
            this.currencyExponent = currencyExponent;
        }
        this.date = date;
        this.mode = mode;
        this.terminalId = null;
    }

	@Override
	public final ApduCommand buildCommand() {
		byte instruction;
		byte p1;
		// Neither variable is assigned again, so P1 and P2 are always 0x00.
		byte level = (byte) 0x00;
		byte length = (byte) 0x00;
		
        // Items are added in this order: amount, date, time, debit mode, selection items,
        // transaction type, currency pair, then terminal id.
        ConstructedTlv tlv = new TagMpiVipaTemplateCommand();
        tlv.addItem(TagAmountAuthorized.create(this.amount));
        tlv.addItem(TagTransactionDate.create(this.date));
        tlv.addItem(TagTransactionTime.create(this.date));
        tlv.addItem(CommonDebitMode.fromBytes(CommonDebitMode.modeValue));
        
        // Only default mode sends application selection and TRM state; alternate mode goes
        // straight from debit mode to the transaction type.
        if (this.mode == AuthorizationMode.DEFAULT_TYPE) {
        	
        	ApplicationSelectionRequest applicationSelection;
        	if (this.primaryOption) {
                applicationSelection = ApplicationSelectionRequest.nextOccurrence();
        	} else {
                applicationSelection = ApplicationSelectionRequest.firstOccurrence();
        	}
        	tlv.addItem(applicationSelection);
        	
            if (this.secondaryOption) {
            	tlv.addItem(TrmState.newState());
            }
        }
        
        tlv.addItem(TagTransactionType.create(this.online ? "20" : "00"));
        if (this.hasCurrencyCode) {
            final TagTransactionCurrencyCode code = TagTransactionCurrencyCode.create(this.currencyCode);
            final TagTransactionCurrencyExponent exponent = TagTransactionCurrencyExponent.create(this.currencyExponent);
            tlv.addItem(code);
            tlv.addItem(exponent);
        }
        // Only ALTERNATE_TYPE switches the instruction, so DEFAULT_TYPE and any unknown mode value
        // both send 0xd1.
        instruction = (byte) 0xd1;
        if (this.mode == AuthorizationMode.ALTERNATE_TYPE) {
            instruction = (byte) 0xc1;
        }
        if (this.terminalId != null) {
        	tlv.addItem(TagTerminalIdentification.create(this.terminalId));
        }

        p1 = level;
        byte p2 = length;

        // Class byte 0xde with the instruction chosen above, and the serialized template as
        // command data.
        return command((byte) 0xde, instruction, p1, p2, tlv.serialize());
    }
}
