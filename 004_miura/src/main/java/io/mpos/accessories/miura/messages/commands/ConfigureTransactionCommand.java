/*
 * Turns merchant, amount and currency settings into one APDU with CLA 0xD2 and INS 0x04, whose
 * data is a single template TLV. buildCommand always puts a secure prompt and a number format item
 * first. An optional merchant name follows, then the four currency items, added only when code,
 * exponent and amount are all set. The constructor checks nothing, so bad input fails only when
 * the frame is built.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.tlv.LabelLineNumber;
import io.mpos.accessories.miura.tlv.NumberFormatTlv;
import io.mpos.accessories.miura.tlv.NumericDataTlv;
import io.mpos.accessories.miura.tlv.SecurePrompt;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class ConfigureTransactionCommand extends BaseCommand {
    private final byte cla;
    private final byte ins;
    private final boolean flagA;
    private final boolean flagB;
    /**
     * Needs at least three entries: buildCommand reads indices[0] to indices[2] and throws
     * ArrayIndexOutOfBoundsException on a shorter array.
     */
    private final int[] indices;
    private String merchantName;
    private String currencyCode;
    private String currencyExponent;
    private String amount;

    public ConfigureTransactionCommand(byte cla, byte ins, String merchantName, String amount, String currencyCode, String currencyExponent, boolean flagA, boolean flagB, int[] indices) {
        this.cla = cla;
        this.ins = ins;
        this.flagA = flagA;
        this.flagB = flagB;
        this.indices = indices;

        this.merchantName = merchantName;
        this.currencyCode = currencyCode;
        this.currencyExponent = currencyExponent;
        this.amount = amount;
    }


    @Override
    public ApduCommand buildCommand() {
        final SecurePrompt prompt = SecurePrompt.fromParts(indices[0], indices[1], indices[2]);
        // The cla and ins fields end up here as the two number-format bytes, not in the APDU
        // header, which uses the fixed bytes 0xD2 and 0x04.
        final NumberFormatTlv numberFormatTlv = NumberFormatTlv.create(cla, ins);
        ConstructedTlv tlv = new TagMpiVipaTemplateCommand(new TlvObject[]{prompt, numberFormatTlv});
        if (merchantName != null) {
            tlv.addItem(NumericDataTlv.fromString(merchantName));
        }

        // All three must be non-null; if any one is missing, none of the four items is added.
        if (currencyCode != null && currencyExponent != null && amount != null) {
            TagTransactionCurrencyCode tagCurrencyCode = TagTransactionCurrencyCode.create(currencyCode);
            TagTransactionCurrencyExponent tagCurrencyExponent = TagTransactionCurrencyExponent.create(currencyExponent);
            TagAmountAuthorized tagAmountAuthorized = TagAmountAuthorized.create(String.valueOf(amount));

            LabelLineNumber labelLineNumber = LabelLineNumber.forLineOne((byte) 1);


            tlv.addItem(tagCurrencyCode);
            tlv.addItem(tagCurrencyExponent);
            tlv.addItem(tagAmountAuthorized);
            tlv.addItem(labelLineNumber);
        }

        byte[] data = tlv.serialize();
        // flagB goes to P1 and flagA to P2, each as 0x01 when true and 0x00 otherwise.
        return command((byte) 0xD2, (byte) 0x04, flagB ? (byte) 0x01 : (byte) 0x00, flagA ? (byte) 0x01 : (byte) 0x00, data);
    }
}
