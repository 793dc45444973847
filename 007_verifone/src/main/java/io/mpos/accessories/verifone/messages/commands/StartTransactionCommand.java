/*
 * Builds the EMV start-transaction request from a DefaultTransaction. The constructor captures the
 * transaction and a currency helper derived from its currency, while the optional parameters stay
 * null unless they are set. buildTlv adds the type, amount, date and time tags, then each optional
 * tag whose creator returns non-null, all into one constructed TLV tagged with the TLV data-object
 * type. getTlvBytes serializes that container and toBytes sends it as the EMV_START_TRANSACTION
 * payload. Subclasses override buildTlv and toBytes to send a different set of tags.
 */
package io.mpos.accessories.verifone.messages.commands;

import com.verifone.vmf.ijack.IJackCommand;
import com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage;

import io.mpos.accessories.verifone.messages.DataObjectType;
import io.mpos.accessories.verifone.messages.params.AccountType;
import io.mpos.accessories.verifone.messages.params.AidSelectionMode;
import io.mpos.accessories.verifone.messages.params.ByteBlock;
import io.mpos.accessories.verifone.messages.params.ConfirmationMode;
import io.mpos.accessories.verifone.messages.params.EmvLanguage;
import io.mpos.accessories.verifone.messages.params.FiveByteBlock;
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
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;
import java.util.Date;

public class StartTransactionCommand extends VerifoneCommand {

    private static final byte[] tagSequenceCounter = new byte[]{(byte) 0x9F, (byte) 0x41};

    /**
     * Raw tags for the currency code and exponent, written directly into PrimitiveTlv objects
     * rather than through an EMV tag class.
     */
    private static final byte[] tagCurrencyCode = new byte[]{(byte) 0x5F, (byte) 0x2A};
    private static final byte[] tagCurrencyExponent = new byte[]{(byte) 0x5F, (byte) 0x36};

    /**
     * Tags for the one-byte optional parameters; each is emitted only when its field is non-null.
     */
    private static final byte[] tagOnlineFlag = new byte[]{(byte) 0xDF, 0x40};
    private static final byte[] tagFallbackFlag = new byte[]{(byte) 0xDF, 0x43};
    private static final byte[] tagForceOnlineFlag = new byte[]{(byte) 0xDF, 0x48};
    private static final byte[] tagEntryMode = new byte[]{(byte) 0xDF, 0x57};
    private static final byte[] tagCvmResult = new byte[]{(byte) 0xDF, 0x47};
    private static final byte[] tagTerminalType = new byte[]{(byte) 0xDF, 0x34};
    private static final byte[] tagPosCapability = new byte[]{(byte) 0xDF, 0x05};

    private static final byte[] tagKeyedFlag = new byte[]{(byte) 0xDF, 0x45};
    private static final byte[] tagSignatureFlag = new byte[]{(byte) 0xDF, 0x4D};

    /**
     * Protected so subclasses that build their own container can emit the PIN parameter under the
     * same tag.
     */
    protected static final byte[] tagPinParam = new byte[]{(byte) 0xDF, 0x36};
    private static final byte[] tagExtra = new byte[]{(byte) 0xDF, 0x37};

    private final DefaultTransaction transaction;
    /**
     * Formats amounts and supplies the ISO numeric code and the exponent for the currency tags.
     */
    CurrencyWrapper currencyWrapper;

    /**
     * Defaults to 0; the constructor replaces it only when given a non-null argument.
     */
    private Integer sequenceCounter = 0;
    /**
     * Each field below maps to one tag, and a null value leaves that tag out of the container.
     */
    private BigDecimal otherAmount;
    private Boolean onlineFlag;
    private Boolean fallbackFlag;
    private Boolean forceOnlineFlag;
    private AccountType entryModeParam;
    private EmvLanguage cvmParam;
    private ConfirmationMode terminalParam;
    private AidSelectionMode posParam;
    private Boolean keyedFlag;
    private Boolean signatureFlag;
    private FiveByteBlock pinParam;
    private ByteBlock extraParam;

    /**
     * Passing null for sequenceCounter keeps the default of 0, so the counter tag is still sent,
     * with the value 0.
     */
    public StartTransactionCommand(final DefaultTransaction transaction, Integer sequenceCounter) {
        this.transaction = transaction;
        this.currencyWrapper = new CurrencyWrapper(transaction.getCurrency());
        if (sequenceCounter != null) {
            this.sequenceCounter = sequenceCounter;
        }
    }

    public void setPosParam(final AidSelectionMode posParam) {
        this.posParam = posParam;
    }

    public void setPinParam(final FiveByteBlock pinParam) {
        this.pinParam = pinParam;
    }

    /**
     * A new container is built on every call, so the output reflects the fields as they are at
     * that moment; the clone gives the caller its own array.
     */
    public byte[] getTlvBytes() {
        return buildTlv().serialize().clone();
    }

    /**
     * The order of the addItems calls sets the tag order in the output: the four fixed tags first,
     * then the counter, the POS parameter, the currency pair, and the remaining optional tags in
     * the order below.
     */
    protected ConstructedTlv buildTlv() {
        ConstructedTlv tlv = new ConstructedTlv(new byte[]{DataObjectType.TLV.getValue()});
        tlv.addItems(createTransactionTypeTlv(),
                createAmountTlv(),
                createDateTlv(),
                createTimeTlv());
        TlvObject sequenceCounterTlv = createSequenceCounterTlv();
        if(sequenceCounterTlv != null) {
            tlv.addItems(sequenceCounterTlv);
        }
        TlvObject posParamTlv = createPosParamTlv();
        if(posParamTlv != null) {
            tlv.addItems(posParamTlv);
        }
        TlvObject currencyCodeTlv = createCurrencyCodeTlv();
        TlvObject currencyExponentTlv = createCurrencyExponentTlv();
        // The code and exponent are added together as a pair, and only when both creators return a
        // value.
        if(currencyCodeTlv != null && currencyExponentTlv != null) {
            tlv.addItems(currencyCodeTlv, currencyExponentTlv);
        }
        TlvObject otherAmountTlv = createOtherAmountTlv();
        if(otherAmountTlv != null) {
            tlv.addItems(otherAmountTlv);
        }
        TlvObject onlineFlagTlv = createOnlineFlagTlv();
        if(onlineFlagTlv != null) {
            tlv.addItems(onlineFlagTlv);
        }
        TlvObject fallbackFlagTlv = createFallbackFlagTlv();
        if(fallbackFlagTlv != null) {
            tlv.addItems(fallbackFlagTlv);
        }
        TlvObject forceOnlineFlagTlv = createForceOnlineFlagTlv();
        if(forceOnlineFlagTlv != null) {
            tlv.addItems(forceOnlineFlagTlv);
        }
        TlvObject entryModeTlv = createEntryModeTlv();
        if(entryModeTlv != null) {
            tlv.addItems(entryModeTlv);
        }
        TlvObject cvmResultTlv = createCvmResultTlv();
        if(cvmResultTlv != null) {
            tlv.addItems(cvmResultTlv);
        }
        TlvObject terminalTypeTlv = createTerminalTypeTlv();
        if(terminalTypeTlv != null) {
            tlv.addItems(terminalTypeTlv);
        }
        TlvObject keyedFlagTlv = createKeyedFlagTlv();
        if(keyedFlagTlv != null) {
            tlv.addItems(keyedFlagTlv);
        }
        TlvObject signatureFlagTlv = createSignatureFlagTlv();
        if(signatureFlagTlv != null) {
            tlv.addItems(signatureFlagTlv);
        }
        TlvObject pinParamTlv = createPinParamTlv();
        if(pinParamTlv != null) {
            tlv.addItems(pinParamTlv);
        }
        TlvObject extraTlv = createExtraTlv();
        if(extraTlv != null) {
            tlv.addItems(extraTlv);
        }
        return tlv;
    }

    /**
     * Maps CHARGE to "00" and REFUND to "20"; any other transaction type returns null.
     */
    private TlvObject createTransactionTypeTlv() {
        TagTransactionType tag = null;
        if(TransactionType.CHARGE.equals(transaction.getType())) {
            tag = TagTransactionType.create("00");
        } else if (TransactionType.REFUND.equals(transaction.getType())) {
            tag = TagTransactionType.create("20");
        }
        return tag;
    }

    private TlvObject createAmountTlv() {
        // The currency helper formats the amount before TagAmountAuthorized encodes it.
        return TagAmountAuthorized.create(currencyWrapper.formatAmount(transaction.getAmount()));
    }

    private TlvObject createCurrencyCodeTlv() {
        // The ISO numeric code is turned into a decimal string for the EMV helper, and only that
        // helper's encoded value bytes are reused under the raw currency-code tag.
        TagTransactionCurrencyCode transactionCurrencyCode = TagTransactionCurrencyCode.create(String.valueOf(currencyWrapper.getIsoNumber()));
        return new PrimitiveTlv(tagCurrencyCode, transactionCurrencyCode.getValue());
    }

    private TlvObject createCurrencyExponentTlv() {
        return new PrimitiveTlv(tagCurrencyExponent, ByteHelper.intToStrippedByteArray(currencyWrapper.getExponent()));
    }

    private TlvObject createDateTlv() {
        // Date and time both come from the transaction's creation timestamp, not from the current
        // clock.
        return TagTransactionDate.create(TagTransactionDate.DATE_FORMAT.format(new Date(transaction.getCreatedTimestamp())));
    }

    private TlvObject createTimeTlv() {
        return TagTransactionTime.create(TagTransactionTime.TIME_FORMAT.format(new Date(transaction.getCreatedTimestamp())));
    }

    private TlvObject createSequenceCounterTlv() {
        if(sequenceCounter == null) {
            return null;
        }
        return TagTransactionSequenceCounter.create(sequenceCounter);
    }

    private TlvObject createOtherAmountTlv() {
        if(otherAmount == null) {
            return null;
        }
        // Uses the same currency formatting as the authorized amount.
        return TagAmountOther.create(currencyWrapper.formatAmount(otherAmount));
    }

    private TlvObject createOnlineFlagTlv() {
        if(onlineFlag == null) {
            return null;
        }
        // Boolean flags are encoded as a single byte, 1 for true and 0 for false.
        return new PrimitiveTlv(tagOnlineFlag, new byte[]{onlineFlag ? (byte) 1 : (byte) 0});
    }

    private TlvObject createFallbackFlagTlv() {
        if(fallbackFlag == null) {
            return null;
        }
        return new PrimitiveTlv(tagFallbackFlag, new byte[]{fallbackFlag ? (byte) 1 : (byte) 0});
    }

    private TlvObject createForceOnlineFlagTlv() {
        if(forceOnlineFlag == null) {
            return null;
        }
        return new PrimitiveTlv(tagForceOnlineFlag, new byte[]{forceOnlineFlag ? (byte) 1 : (byte) 0});
    }

    private TlvObject createEntryModeTlv() {
        if(entryModeParam == null) {
            return null;
        }
        // Enum parameters contribute their one-byte getValue() as the tag value.
        return new PrimitiveTlv(tagEntryMode, new byte[]{entryModeParam.getValue()});
    }

    private TlvObject createCvmResultTlv() {
        if(cvmParam == null) {
            return null;
        }
        return new PrimitiveTlv(tagCvmResult, new byte[]{cvmParam.getValue()});
    }

    private TlvObject createTerminalTypeTlv() {
        if(terminalParam == null) {
            return null;
        }
        return new PrimitiveTlv(tagTerminalType, new byte[]{terminalParam.getValue()});
    }

    private TlvObject createPosParamTlv() {
        if(posParam == null) {
            return null;
        }
        // This is the only optional parameter that buildTlv adds before the currency tags.
        return new PrimitiveTlv(tagPosCapability, new byte[]{posParam.getValue()});
    }

    private TlvObject createKeyedFlagTlv() {
        if(keyedFlag == null) {
            return null;
        }
        return new PrimitiveTlv(tagKeyedFlag, new byte[]{keyedFlag ? (byte) 1 : (byte) 0});
    }

    private TlvObject createSignatureFlagTlv() {
        if(signatureFlag == null) {
            return null;
        }
        // Unlike the other flags, true is written as 0 and false as 1.
        return new PrimitiveTlv(tagSignatureFlag, new byte[]{signatureFlag ? (byte) 0 : (byte) 1});
    }

    protected TlvObject createPinParamTlv() {
        if(pinParam == null) {
            return null;
        }
        // Protected so the offline subclass can put this same tag into its reduced container; the
        // block's getBytes() result is used unchanged as the value.
        return new PrimitiveTlv(tagPinParam, pinParam.getBytes());
    }

    TlvObject createExtraTlv() {
        if(extraParam == null) {
            return null;
        }
        // The block's bytes are placed under the extra tag unchanged.
        return new PrimitiveTlv(tagExtra, extraParam.getBytes());
    }

    @Override
    public byte [] toBytes() {
        // Each call serializes a freshly built container through getTlvBytes and sends it as the
        // payload.
        IJackCommandMessage message = IJackCommand.EMV_START_TRANSACTION.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        return message.getCommand(getTlvBytes());
    }
}
