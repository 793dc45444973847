/*
 * Packs an authorised amount, an application label, masked track data and a currency code and
 * exponent into one command-template TLV, then wraps it in an APDU whose P2 comes from a boolean.
 * The values are only stored at construction and are converted when buildCommand runs. Any error
 * from the tag factories therefore appears at build time, not when the command is created.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tlv.MaskedTrack2Tlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagApplicationLabel;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public class AuthorisationCommand extends BaseCommand {

    private String amount;
    private String currencyCode;
    private String currencyExponent;
    private boolean flag;
    private String label;
    /**
     * Raw bytes handed unchanged to MaskedTrack2Tlv.fromBytes when the command is built.
     */
    private byte[] data;


    public AuthorisationCommand(String amount, String currencyCode, String currencyExponent, boolean flag, String label, byte[] data)  {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.currencyExponent = currencyExponent;
        this.flag = flag;
        this.label = label;
        this.data = data;
    }

    @Override
    protected ApduCommand buildCommand() {

        ConstructedTlv allTags = new CommandTemplateTlv();

        TagAmountAuthorized amountAuth = TagAmountAuthorized.create(this.amount);
        // The label is converted with EnDecodeHelper.toAscii before it goes into the
        // application-label tag.
        TagApplicationLabel appLabel = TagApplicationLabel.create(EnDecodeHelper.toAscii(this.label));
        MaskedTrack2Tlv maskedPAN = MaskedTrack2Tlv.fromBytes(this.data);
        TagTransactionCurrencyCode transactionCurrencyCode = TagTransactionCurrencyCode.create(this.currencyCode);
        TagTransactionCurrencyExponent transactionCurrencyExponent = TagTransactionCurrencyExponent.create(this.currencyExponent);

        // Items are added in this fixed order, so the serialized template lists amount, label,
        // track data, currency code and then exponent.
        allTags.addItem(amountAuth);
        allTags.addItem(appLabel);
        allTags.addItem(maskedPAN);
        allTags.addItem(transactionCurrencyCode);
        allTags.addItem(transactionCurrencyExponent);

        // flag true gives P2 0x01 and false gives 0x00, while P1 stays fixed at 0x01.
        byte paramTwo = this.flag ? (byte) 0x01 : (byte) 0x00;

        return new ApduCommand((byte) 0xde, (byte) 0xd6, (byte) 0x01, paramTwo, allTags.serialize());
    }

}
