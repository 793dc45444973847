/*
 * Builds the EMV start-transaction request from one DefaultTransaction plus optional terminal
 * settings, and sends it as an iJack message. buildTlv puts the mandatory transaction fields, then
 * any optional fields that are set, into one constructed TLV tagged with the TagType.TLV code.
 * serialize turns that tree into bytes, and buildCommand passes them to the EMV_START_TRANSACTION
 * message together with the secure channel from BaseCommand. A null optional field leaves its tag
 * out of the request; no default is sent in its place. The tree is rebuilt on each call, so
 * settings changed before buildCommand are sent.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

import io.mpos.accessories.verifone.protocol.TagType;
import io.mpos.accessories.verifone.enums.AccountType;
import io.mpos.accessories.verifone.enums.AidSelectionMode;
import io.mpos.accessories.verifone.enums.ByteHolder;
import io.mpos.accessories.verifone.enums.ByteSequence;
import io.mpos.accessories.verifone.enums.ConfirmationMode;
import io.mpos.accessories.verifone.enums.EmvLanguage;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagAmountOther;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionSequenceCounter;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.helper.ByteHelper;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Command class representing the <code>EMV Start Transaction</code> command of
 * the VMF iJack protocol.
 */
public class EmvStartCommand extends BaseCommand {

    /**
     * Null leaves the auxiliary-mode tag out of the request; a non-null value is sent as its
     * single getValue() byte.
     */
    public void setAuxiliaryMode(AidSelectionMode auxiliaryMode) {
        this.auxiliaryMode = auxiliaryMode;
    }

    /**
     * The bytes of this sequence are sent unchanged as the value of the payment-data tag; null
     * leaves that tag out.
     */
    public void setTlvPayload(ByteSequence tlvPayload) {
        this.tlvPayload = tlvPayload;
    }

    // -----------------------------------------------------
    // Transaction data
    private final DefaultTransaction transaction;
    CurrencyWrapper currency;
    /**
     * Starts at 0 and is replaced only by a non-null constructor argument, so a null argument
     * still sends the sequence-counter tag with 0.
     */
    private Integer sequenceCounter = 0;
    /**
     * Optional second amount; when set, it is formatted by the same currency wrapper as the
     * authorized amount.
     */
    private BigDecimal otherAmount;

    // Data tags
    private static final byte[] tagSequenceCounter = new byte[]{(byte)0x9F, (byte)0x41}; // Transaction Sequence Counter
    private static final byte[] tagCurrencyCode = new byte[]{(byte)0x5F, (byte)0x2A}; // Currency Code
    private static final byte[] tagCurrencyExponent = new byte[]{(byte)0x5F, (byte)0x36}; // Currency Exponent
    /**
     * Each tag from here down to the extra-data tag is written only when its matching field is
     * non-null.
     */
    private static final byte[] tagDf40 = new byte[]{(byte)0xDF, (byte)0x40};
    private static final byte[] tagDf43 = new byte[]{(byte)0xDF, (byte)0x43};
    private static final byte[] tagDf48 = new byte[]{(byte)0xDF, (byte)0x48};
    private static final byte[] tagTerminalCapability = new byte[]{(byte)0xDF, (byte)0x57};
    private static final byte[] tagPinEntryMode = new byte[]{(byte)0xDF, (byte)0x47};
    private static final byte[] tagCardReaderMode = new byte[]{(byte)0xDF, (byte)0x34};
    private static final byte[] tagAuxiliaryMode = new byte[]{(byte)0xDF, (byte)0x05};
    private static final byte[] tagDf45 = new byte[]{(byte)0xDF, (byte)0x45};
    private static final byte[] tagDf4d = new byte[]{(byte)0xDF, (byte)0x4D};
    protected static final byte[] tagPaymentData = new byte[]{(byte)0xDF, (byte)0x36}; // Payment data
    private static final byte[] tagExtraData = new byte[]{(byte)0xDF, (byte)0x37};


    /**
     * Each enum setting is sent as the one byte returned by its getValue().
     */
    private AccountType terminalCapability;
    private EmvLanguage pinEntryMode;
    private ConfirmationMode cardReaderMode;
    private AidSelectionMode auxiliaryMode;


    /**
     * These flags have three states: null omits the tag, true sends 0x01 and false sends 0x00.
     * df4dFlag has these two bytes swapped.
     */
    private Boolean df40Flag;
    private Boolean df43Flag;
    private Boolean df48Flag;
    private Boolean df45Flag;
    private Boolean df4dFlag; // encoded inverted
    private ByteSequence tlvPayload;
    private ByteHolder extraData;

    /**
     * The transaction must be non-null because its currency is read at once.
     */
    public EmvStartCommand(DefaultTransaction transaction, Integer sequenceCounter) {
        this.transaction = transaction;
        this.currency = new CurrencyWrapper(this.transaction.getCurrency()); // Required for Amount formatting
        if (sequenceCounter != null) {
            this.sequenceCounter = sequenceCounter;
        }
    }

    /**
     * Builds a new TLV tree on every call and returns a cloned byte array of its serialized form.
     */
    public byte[] serialize() {
        return buildTlv().serialize().clone();
    }

    /**
     * Tags are added in a fixed sequence. Transaction type, authorized amount, date and time come
     * first and are always present; the optional items follow in the order below.
     */
    protected ConstructedTlv buildTlv() {
        ConstructedTlv structure = new ConstructedTlv(new byte[]{TagType.TLV.getCode()});

        // Transaction data
        structure.addItems(createTransactionType(), createAmountAuthorized(), createTransactionDate(), createTransactionTime());
        TlvObject tlv = createSequenceCounter();
        if(tlv != null) {
            structure.addItems(tlv);
        }
        tlv = createAuxiliaryMode();
        if(tlv != null) {
            structure.addItems(tlv);
        }

        // Currency data
        TlvObject tagCc = createCurrencyCode();
        TlvObject tagEx = createCurrencyExponent();
        // Currency code and exponent are added only together, so the request never carries one
        // without the other.
        if (tagCc != null && tagEx != null) {
            structure.addItems(tagCc, tagEx);
        }

        // Additional amount data
        tlv = createAmountOther();
        if(tlv != null) {
            structure.addItems(tlv);
        }

        // Flag data
        tlv = createDf40Flag();
        if (tlv != null) {
            structure.addItems(tlv);
        }
        tlv = createDf43Flag();
        if (tlv != null) {
            structure.addItems(tlv);
        }
        tlv = createDf48Flag();
        if (tlv != null) {
            structure.addItems(tlv);
        }
        tlv = createTerminalCapability();
        if (tlv != null) {
            structure.addItems(tlv);
        }
        tlv = createPinEntryMode();
        if (tlv != null) {
            structure.addItems(tlv);
        }
        tlv = createCardReaderMode();
        if (tlv != null) {
            structure.addItems(tlv);
        }

        tlv = createDf45Flag();
        if (tlv != null) {
            structure.addItems(tlv);
        }
        tlv = createDf4dFlag();
        if (tlv != null) {
            structure.addItems(tlv);
        }

        // Payload data
        tlv = createTlvPayload();
        // Payment data and extra data are added last, after every flag and mode tag.
        if (tlv != null) {
            structure.addItems(tlv);
        }

        tlv = createExtraData();
        if(tlv != null) {
            structure.addItems(tlv);
        }

        return structure;
    }

    private TlvObject createTransactionType() {
        // A refund is sent with transaction type "20"; every other transaction type is sent with
        // "00".
        return TagTransactionType.create(transaction.getType().isRefund() ? "20" : "00");
    }

    private TlvObject createAmountAuthorized() {
        // The currency wrapper turns the amount into bytes, which is why the constructor creates
        // it from the transaction currency.
        byte[] formatted = currency.formatAmount(transaction.getAmount());
        return TagAmountAuthorized.create(formatted);
    }

    private TlvObject createCurrencyCode() {
        // The value comes from the standard transaction-currency-code tag, built from the ISO
        // numeric code as a decimal string. Only its getValue() is kept, and it is placed under
        // the tagCurrencyCode bytes.
        return new PrimitiveTlv(tagCurrencyCode, TagTransactionCurrencyCode.create(String.valueOf(currency.getIsoNumber())).getValue());
    }

    private TlvObject createCurrencyExponent() {
        // The exponent is sent in the stripped byte-array form that ByteHelper produces.
        return new PrimitiveTlv(tagCurrencyExponent, ByteHelper.intToStrippedByteArray(currency.getExponent()));
    }

    private TlvObject createTransactionDate() {
        // Date and time both come from the transaction's creation timestamp, not from the moment
        // of building, so a later rebuild sends the same values.
        String date = TagTransactionDate.DATE_FORMAT.format(new Date(transaction.getCreatedTimestamp()));
        return TagTransactionDate.create(date);
    }

    private TlvObject createTransactionTime() {
        String time = TagTransactionTime.TIME_FORMAT.format(new Date(transaction.getCreatedTimestamp()));
        return TagTransactionTime.create(time);
    }

    private TlvObject createSequenceCounter() {
        if(sequenceCounter == null) {
            return null;
        }
        return TagTransactionSequenceCounter.create(sequenceCounter);
    }

    private TlvObject createAmountOther() {
        if (otherAmount == null) {
            return null;
        }
        // Uses the same wrapper as the authorized amount, so both amounts share one currency
        // format.
        byte[] formatted = currency.formatAmount(otherAmount);
        return TagAmountOther.create(formatted);
    }

    private TlvObject createDf40Flag() {
        if (df40Flag == null) {
            return null;
        }
        return new PrimitiveTlv(tagDf40, new byte[]{ df40Flag ? (byte)0x01 : (byte)0x00 });
    }

    private TlvObject createDf43Flag() {
        if (df43Flag == null) {
            return null;
        }
        return new PrimitiveTlv(tagDf43, new byte[]{ df43Flag ? (byte)0x01 : (byte)0x00 });
    }

    private TlvObject createDf48Flag() {
        if (df48Flag == null) {
            return null;
        }
        return new PrimitiveTlv(tagDf48, new byte[]{ df48Flag ? (byte)0x01 : (byte)0x00 });
    }

    private TlvObject createTerminalCapability() {
        if (terminalCapability == null) {
            return null;
        }
        return new PrimitiveTlv(tagTerminalCapability, new byte[]{ terminalCapability.getValue() });
    }

    private TlvObject createPinEntryMode() {
        if (pinEntryMode == null) {
            return null;
        }
        return new PrimitiveTlv(tagPinEntryMode, new byte[]{ pinEntryMode.getValue() });
    }

    private TlvObject createCardReaderMode() {
        if (cardReaderMode == null) {
            return null;
        }
        return new PrimitiveTlv(tagCardReaderMode, new byte[]{ cardReaderMode.getValue() });
    }

    private TlvObject createAuxiliaryMode() {
        if (auxiliaryMode == null) {
            return null;
        }

        return new PrimitiveTlv(tagAuxiliaryMode, new byte[]{ auxiliaryMode.getValue() });
    }

    private TlvObject createDf45Flag() {
        if (df45Flag == null) {
            return null;
        }
        return new PrimitiveTlv(tagDf45, new byte[]{ df45Flag ? (byte)0x01 : (byte)0x00 });
    }

    private TlvObject createDf4dFlag() {
        if (df4dFlag == null) {
            return null;
        }
        // Inverted encoding: true sends 0x00 and false sends 0x01, the reverse of the other flag
        // tags.
        return new PrimitiveTlv(tagDf4d, new byte[]{ df4dFlag ? (byte)0x00 : (byte)0x01 });
    }

    protected TlvObject createTlvPayload() {
        if (tlvPayload == null) {
            return null;
        }
        // Protected, so a subclass can change how the payment-data tag is built.
        return new PrimitiveTlv(tagPaymentData, tlvPayload.getBytes());
    }

    TlvObject createExtraData() {
        if(extraData == null) {
            return null;
        }

        // The bytes of the holder become the value of the extra-data tag.
        return new PrimitiveTlv(tagExtraData, extraData.getBytes());
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage message = IJackCommand.EMV_START_TRANSACTION.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        // serialize rebuilds the TLV at this point, so the request carries the field values as
        // they are when buildCommand is called.
        return message.getCommand(serialize());
    }

}
