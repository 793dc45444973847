/*
 * Validates and stores the parameters of an authorization at construction. buildCommand then packs
 * amount, date, time, common debit mode, transaction type and the optional items into a template
 * TLV and wraps it in a command with class byte 0xDE. The transaction mode picks the instruction
 * byte and decides whether application selection and the terminal risk management state are added;
 * forceOnline sets the second parameter byte.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTerminalCapabilities;
import io.mpos.specs.emv.TagTerminalIdentification;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.Date;

/**
 * Command class that starts an authorization.
 * 
 * Transaction mode type 1 uses the instruction code C1, type 2 uses D1 and
 * additionally sends the application selection request.
 * 
 */
public final class AuthorizationCommand extends MiuraCommand {
    
    /**
     * The constants for the transaction mode.
     * 
     */
    public static final class TransactionMode {
        
        //Prevent instantiation and inheritance
        private TransactionMode() {
            super();
        }
        
        /**
         * Only these two values have a defined effect: buildCommand treats any mode other than 1
         * as D1, and it adds application selection only when the mode is exactly 2.
         */
        public static final int typeOne = 1;
        public static final int typeTwo = 2;
        
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Command construction
    //------------------------------------------------------------------------------------------------------------------
    
    public AuthorizationCommand(String amount, boolean isRefund, String currencyCode, String currencyExponent, Date transactionDate, boolean commonDebitEnabled, boolean forceApplicationSelection, String terminalId, int transactionMode, boolean offlineCapable, boolean forceOnline) {
        super();
        
        // The amount is the only argument that must be non-null; the terminal id and the date may
        // be null.
        if (amount ==  null) {
            throw new IllegalArgumentException("The amount must not be 'null'");
        }
        // Code and exponent must come as a pair: a code with a null exponent throws, and so does
        // the reverse, while both null simply leaves the currency items out.
        if (currencyCode != null && currencyExponent == null || currencyCode == null && currencyExponent != null) {
            throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or both 'null'");
        }
        this.amount = amount;
        this.isRefund = isRefund;
        this.commonDebitEnabled = commonDebitEnabled;
        this.forceSelection = forceApplicationSelection;
        // Given the check above, this is true exactly when both values are non-null, and
        // hasCurrency records that for buildCommand.
        if (currencyCode != null && currencyExponent != null) {
            this.hasCurrency = true;
            this.currencyCode = currencyCode;
            this.currencyExponent = currencyExponent;
        }
        // A null date keeps the field's default, which is the time this object was created, not
        // the time the command is built.
        if (transactionDate != null) {
            this.transactionDate = transactionDate;
        }
        // The mode is stored without checking that it is one of the TransactionMode constants.
        this.mode = transactionMode;
        this.terminalId = terminalId;
        this.offlineCapable = offlineCapable;
        this.secondaryFlag = forceOnline;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Private attributes
    //------------------------------------------------------------------------------------------------------------------
    
    private String amount = null;
    private boolean isRefund = false;
    private boolean commonDebitEnabled = false;
    private boolean forceSelection = false;
    private boolean hasCurrency = false;
    private String currencyCode = null;
    private String currencyExponent = null;
    private Date transactionDate = new Date();
    private int mode = TransactionMode.typeTwo;
    private String terminalId = null;
    private boolean offlineCapable;
    private final boolean secondaryFlag;
    
    //------------------------------------------------------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public final ApduCommand buildCommand() {
        ConstructedTlv templateCommand = new TagMpiVipaTemplateCommand();
        
        TagAmountAuthorized tagAmountAuthorized = TagAmountAuthorized.create(amount);
        
        // Date and time tags are both taken from the same Date object, so they describe one
        // moment.
        TagTransactionDate tagTransactionDate = TagTransactionDate.create(transactionDate);
        TagTransactionTime tagTransactionTime = TagTransactionTime.create(transactionDate);

        // Enable Common Debit.
        CommonDebitModeTlv commonDebitModeTlv = CommonDebitModeTlv.fromBytes(CommonDebitModeTlv.value);
        
        templateCommand.addItem(tagAmountAuthorized);
        templateCommand.addItem(tagTransactionDate);
        templateCommand.addItem(tagTransactionTime);
        templateCommand.addItem(commonDebitModeTlv);
        
        // In type two the selection flag is always sent, enabled when forceApplicationSelection
        // was true and disabled otherwise, and with commonDebitEnabled the default TRM state
        // follows; in type one neither item is sent.
        if (mode == TransactionMode.typeTwo) {
            // Request application selection if forced, otherwise send it disabled.
            ApplicationSelectionTlv applicationselectionTlv = null;
            if (forceSelection) {
                applicationselectionTlv = ApplicationSelectionTlv.enabled();
            } else {
                applicationselectionTlv = ApplicationSelectionTlv.disabled();
            }
            templateCommand.addItem(applicationselectionTlv);
            
            // Add the default terminal risk management state when common debit is enabled.
            if (commonDebitEnabled) {
                TrmStateTlv trmStateTlv = TrmStateTlv.createDefault();
                templateCommand.addItem(trmStateTlv);
            }            
        }
        
        TagTransactionType tagTransactionType = null;
        // Refunds use transaction type "20" and all other authorizations use "00".
        if (isRefund) {
            tagTransactionType = TagTransactionType.create("20");
        } else {
            tagTransactionType = TagTransactionType.create("00");
        }
        
        templateCommand.addItem(tagTransactionType);
        
        TagTransactionCurrencyCode tagTransactionCurrencyCode = null;
        TagTransactionCurrencyExponent tagTransactionCurrencyExponent = null;
        // Both currency items are added together or not at all, as the constructor guarantees.
        if (hasCurrency) {
            tagTransactionCurrencyCode = TagTransactionCurrencyCode.create(currencyCode);
            tagTransactionCurrencyExponent = TagTransactionCurrencyExponent.create(currencyExponent);
            templateCommand.addItem(tagTransactionCurrencyCode);
            templateCommand.addItem(tagTransactionCurrencyExponent);
        }
        
        // The default D1 covers type two and any unrecognised mode; only type one switches to C1.
        byte commandInstructionCode = (byte) 0xd1;
        if (mode == TransactionMode.typeOne) {
            commandInstructionCode = (byte) 0xc1;
        }
        
        if (terminalId != null) {
            TagTerminalIdentification terminalIdTag = TagTerminalIdentification.create(terminalId);
            templateCommand.addItem(terminalIdTag);
        }
        
        // offlineCapable adds the terminal capabilities item for offline transactions; otherwise
        // no capabilities item is sent.
        if (offlineCapable) {
            templateCommand.addItem(TagTerminalCapabilities.createForOfflineTransaction());
        }

        byte[] dataBytes = templateCommand.serialize();
        // The header is DE, then the chosen instruction, then 00, then 0x02 when forceOnline was
        // set or 0x00 otherwise. Example: mode 1, a purchase and forceOnline true give DE C1 00
        // 02, with the serialized template as data.
        return createCommand((byte) 0xde, commandInstructionCode, (byte) 0x00, this.secondaryFlag? (byte) 0x02 : (byte) 0, dataBytes);
    }
}
