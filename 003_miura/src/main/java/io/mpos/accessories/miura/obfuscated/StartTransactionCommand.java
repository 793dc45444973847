/*
 * Collects amount, currency, application label and track data, and when built packs them into a
 * template TLV. That template is sent with header bytes 0xDE, 0xD6, first parameter 0x01 and a
 * second parameter that reflects the offline CVM flag. The constructor only stores its arguments,
 * so every conversion, and any failure from the tag factories, happens in buildCommand.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagApplicationLabelISOLatin1;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

/**
 * Command that sends the track data together with amount, application label and currency.
 * 
 */
public final class StartTransactionCommand extends MiuraCommand {

    //------------------------------------------------------------------------------------------------------------------
    // Command Construction
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Creates the command.
     * 
     * <br><br>
     * The 'useAlternate' boolean selects the masked track 2 equivalent TLV instead of the
     * masked track 2 TLV for the track data.
     * 
     * @param track2Equivalent The track data. 
     * 
     */
    public StartTransactionCommand(String amount, String currencyCode, String currencyExponent, boolean isCvmOffline, String applicationLabel, byte[] track2Equivalent, boolean useAlternate) {
        super();
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.currencyExponent = currencyExponent;
        this.cvmFlag = isCvmOffline;
        this.applicationLabel = applicationLabel;
        // The caller's array is kept by reference, not copied, so changing it before the command
        // is built changes the track data that is sent.
        this.data = track2Equivalent;
        this.useAlternate = useAlternate;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Private Attributes
    //------------------------------------------------------------------------------------------------------------------

    private String amount = null;
    
    private String currencyCode =  null;
    
    private String currencyExponent = null;
    
    /**
     * Becomes the second parameter byte: 0x01 when CVM is offline and 0x00 otherwise.
     */
    private boolean cvmFlag = false;
    
    private String applicationLabel = null;
    
    private byte[] data = null;
   
    /**
     * Chooses which masked track TLV class wraps the data.
     */
    private boolean useAlternate;
    
    //------------------------------------------------------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------------------------------------------------------

    @Override
    protected final ApduCommand buildCommand() {
        ConstructedTlv templateCommand = new TagMpiVipaTemplateCommand();
        
        TagAmountAuthorized tagAmountAuthorized = TagAmountAuthorized.create(amount);
        templateCommand.addItem(tagAmountAuthorized);
        
        // The label is converted to ISO Latin-1 before it is wrapped in its tag.
        TagApplicationLabelISOLatin1 tagApplicationLabelISOLatin1 = TagApplicationLabelISOLatin1.create(EnDecodeHelper.toISOLatin1(applicationLabel));
        templateCommand.addItem(tagApplicationLabelISOLatin1);
        
        TlvObject tagTrack2Equivalent = null;
        // Both branches wrap the same bytes; only the tag class differs, MaskedTrack2EquivalentTlv
        // when useAlternate is true and MaskedTrack2Tlv otherwise.
        if (this.useAlternate){
        	tagTrack2Equivalent = MaskedTrack2EquivalentTlv.fromValue(data);
        } else {
        	tagTrack2Equivalent = MaskedTrack2Tlv.fromValue(data);
        }
        templateCommand.addItem(tagTrack2Equivalent);

        // Unlike in AuthorizationCommand, currency code and exponent are always added, with no
        // null check in this class.
        TagTransactionCurrencyCode tagTransactionCurrencyCode = TagTransactionCurrencyCode.create(currencyCode);
        templateCommand.addItem(tagTransactionCurrencyCode);

        TagTransactionCurrencyExponent tagTransactionCurrencyExponent = TagTransactionCurrencyExponent.create(currencyExponent);
        templateCommand.addItem(tagTransactionCurrencyExponent);

        byte[] dataBytes = templateCommand.serialize();

        // With an offline CVM the header reads DE D6 01 01; otherwise it reads DE D6 01 00.
        return createCommand((byte) 0xde, (byte) 0xd6, (byte) 0x01, cvmFlag ? (byte) 0x01 : (byte) 0x00, dataBytes);
    }
}
