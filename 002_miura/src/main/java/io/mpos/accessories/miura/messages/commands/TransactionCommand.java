/*
 * Builds the transaction-start APDU from an amount, a date, an entry mode and optional currency,
 * extra-state and text settings. The constructor validates and stores the inputs. buildCommand
 * then assembles the tags into one command template in a fixed order and picks the instruction
 * byte from the entry mode.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.tlv.ApplicationSelectionTlv;
import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tlv.TerminalLocationTlv;
import io.mpos.accessories.miura.tlv.TrmStateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.iso7816.ApduCommand;

import java.util.Date;

public class TransactionCommand extends BaseCommand {

    private String amount;
    private boolean refund = false;
    private boolean withExtra = false;
    private boolean online = false;
    private boolean hasCurrency = false;
    private String currencyCode;
    private String currencyExponent;
    /**
     * Defaults to the moment the command object is created, and a null date argument keeps this
     * default.
     */
    private Date date = new Date();
    private EntryMode entryMode = EntryMode.ICC;
    private String additionalData;

    /**
     * amount must be non-null, and currencyCode and currencyExponent must be given together or
     * both left null; otherwise IllegalArgumentException is thrown.
     */
    public TransactionCommand(String amount, boolean refund, String currencyCode, String currencyExponent,
                              Date date, boolean withExtra, boolean online, String additionalData, EntryMode entryMode) {
        if (amount == null) {
            throw new IllegalArgumentException("The amount must not be 'null'");
        }
        if (currencyCode != null && currencyExponent == null) {
            throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or both 'null'");
        }
        if (currencyCode == null && currencyExponent != null) {
            throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or both 'null'");
        }
        

        this.amount = amount;
        this.refund = refund;
        this.withExtra = withExtra;
        this.online = online;
        // hasCurrency becomes true only when both currency values are present, and the checks
        // above ensure it is both or neither.
        if (currencyCode != null && currencyExponent != null) {
            this.hasCurrency = true;
            this.currencyCode = currencyCode;
            this.currencyExponent = currencyExponent;
        }
        if (date != null) {
            this.date = date;
        }
        // entryMode is stored as given. A null mode adds no selection tag and keeps instruction
        // 0xd1.
        this.entryMode = entryMode;
        this.additionalData = additionalData;
    }

    @Override
    public ApduCommand buildCommand() {
        ConstructedTlv allTags = new CommandTemplateTlv();

        allTags.addItem(TagAmountAuthorized.create(this.amount));
        allTags.addItem(TagTransactionDate.create(this.date));
        // The date and time tags are both taken from the same Date, so they describe one instant.
        allTags.addItem(TagTransactionTime.create(this.date));
        // Only ICC transactions carry the selection tag, built as a selection when online and a
        // deselection otherwise.
        if (this.entryMode == EntryMode.ICC) {
            ApplicationSelectionTlv firstSelectionTag;
            if (this.online) {
                firstSelectionTag = ApplicationSelectionTlv.createSelection();
            } else {
                firstSelectionTag = ApplicationSelectionTlv.createDeselection();
            }
            allTags.addItem(firstSelectionTag);
        }
        // A refund sends transaction type "20", and any other transaction sends "00".
        allTags.addItem(TagTransactionType.create(this.refund ? "20" : "00"));
        // withExtra adds an active TrmStateTlv right after the type tag.
        if (this.withExtra) {
            allTags.addItem(TrmStateTlv.createActive());
        }

        if (this.hasCurrency) {
            TagTransactionCurrencyCode tagTransactionCurrencyCodeValue = TagTransactionCurrencyCode.create(currencyCode);
            TagTransactionCurrencyExponent tagTransactionCurrencyExponentValue = TagTransactionCurrencyExponent.create(currencyExponent);
            allTags.addItem(tagTransactionCurrencyCodeValue);
            allTags.addItem(tagTransactionCurrencyExponentValue);
        }

        // NFC switches the instruction to 0xc1. For example, an NFC refund with currency sends
        // amount, date, time, type "20", currency code and exponent under INS 0xc1.
        byte instruction = (byte) 0xd1;
        if (this.entryMode == EntryMode.NFC) {
            instruction = (byte) 0xc1;
        }

        // The location tag built from additionalData is appended last, after the currency tags,
        // and only when additionalData is non-null.
        if(additionalData != null){
            TerminalLocationTlv terminalLocationTlv = TerminalLocationTlv.fromString(additionalData);
            allTags.addItem(terminalLocationTlv);
        }

        return new ApduCommand((byte) 0xde, instruction, (byte) 0x00, (byte) 0x00, allTags.serialize());
    }

}
