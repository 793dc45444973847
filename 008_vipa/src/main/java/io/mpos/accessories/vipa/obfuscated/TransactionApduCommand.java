/*
 * Builds a command APDU (class 0xC0, instruction 0xA0) from a currency and a TransactionParams
 * object. Callers fill a TransactionParamsBuilder, and build() checks the type and copies amount,
 * date, type code, P1 choice, P2 value and any footer fields into TransactionParams. toApdu writes
 * the EMV amount, date, time and type tags, then HTML key/value pairs, then the currency code and
 * exponent into one template. The uiEnabled flag decides whether extra display fields for the
 * amount and currency symbol are sent.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.shared.transactions.AmountFormatInfo;
import io.mpos.shared.transactions.AmountFormatInfoKt;
import io.mpos.shared.transactions.CurrencyFormatSide;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class TransactionApduCommand implements VipaCommand {

    /**
     * Holds everything toApdu needs apart from the currency. Instances come only from the builder
     * because the constructor is private.
     */
    public static final class TransactionParams {
        private final Map<String, String> tags;
        private final boolean alternateP1;
        private final BigDecimal amount;
        private final int exponent;
        private final String typeCode;
        private final Date date;

        private TransactionParams(TransactionParamsBuilder builder) {
            Map<String, String> footerTags = new HashMap<>();
            // Footer fields exist only after setBackspaceTitle was called, even with a null title,
            // which is then stored as the value. Without that call the map stays empty and no
            // footer pairs are sent.
            if (builder.isFooterEnabled()) {
                footerTags.put("footer_bar_enabled", "true");
                footerTags.put("footer_backspace_button_title", builder.backspaceTitle);
            }
            tags = footerTags;

            alternateP1 = builder.alternateP1;
            amount = builder.getAmount();
            date = builder.getDate();
            // getTypeCode runs here, so build() is where an unsupported type throws
            // IllegalArgumentException. A type that was never set throws NullPointerException from
            // the switch on a null enum.
            typeCode = builder.getTypeCode();
            exponent = builder.getExponent();
        }

        public Date getDate() {
            return date;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public int getExponent() {
            return exponent;
        }

        public String getTypeCode() {
            return typeCode;
        }

        /**
         * Returns the stored HashMap itself, so its iteration order is not defined.
         */
        public Map<String, String> getTags() {
            return tags;
        }

        /**
         * Mutable builder whose setters all return this for chaining. Amount, date and exponent
         * are read back only through private getters used by TransactionParams.
         */
        public static final class TransactionParamsBuilder {
            private TransactionType type;
            private boolean footerEnabled;
            private boolean alternateP1;
            private String backspaceTitle;
            private BigDecimal amount;
            private Date date;
            private int exponent;

            public TransactionParamsBuilder setAmount(BigDecimal amount) {
                this.amount = amount;
                return this;
            }

            private BigDecimal getAmount() {
                return amount;
            }

            public TransactionParamsBuilder setDate(Date date) {
                this.date = date;
                return this;
            }

            private Date getDate() {
                return date;
            }

            public TransactionParamsBuilder setExponent(int exponent) {
                // the passed value is ignored, 120 is always used
                this.exponent = 120;
                return this;
            }

            /**
             * Exponent stays 0 unless setExponent is called. It later becomes P2 of the APDU, so
             * after setExponent, P2 is 120 (0x78).
             */
            private int getExponent() {
                return exponent;
            }

            public TransactionParamsBuilder setType(TransactionType type) {
                this.type = type;
                return this;
            }

            public TransactionParamsBuilder setBackspaceTitle(String backspaceTitle) {
                // Setting a title is the only way to turn the footer on; no setter turns it off
                // again.
                this.footerEnabled = true;
                this.backspaceTitle = backspaceTitle;
                return this;
            }

            public TransactionParamsBuilder setAlternateP1(boolean alternateP1) {
                this.alternateP1 = alternateP1;
                return this;
            }

            public boolean isFooterEnabled() {
                return footerEnabled;
            }

            private String getTypeCode() {
                String typeCode;
                // Same mapping as ApplicationListApduCommand: CHARGE and VERIFICATION give "00"
                // and REFUND gives "20".
                switch (type) {
                    case CHARGE:
                    case VERIFICATION:
                        typeCode = "00";
                        break;
                    case REFUND:
                        typeCode = "20";
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid transaction type, only CHARGE and REFUND allowed");
                }
                return typeCode;
            }

            public TransactionParams build() {
                return new TransactionParams(this);
            }
        }
    }

    private final TransactionParams params;
    private final CurrencyWrapper currencyWrapper;
    private final boolean uiEnabled;

    public TransactionApduCommand(CurrencyWrapper currencyWrapper,
                                  TransactionParams params,
                                  boolean uiEnabled) {
        this.currencyWrapper = currencyWrapper;
        this.params = params;
        this.uiEnabled = uiEnabled;
    }

    @Override
    public ApduCommand toApdu() {
        String amountWithCurrency = currencyWrapper.formatAmountAndCurrency(params.getAmount());
        String isoNumberString = String.format("%d", currencyWrapper.getIsoNumber());
        // The template's currency exponent comes from the currency wrapper, not from the params
        // exponent, which is used only as P2.
        String exponentString = String.format("%d", currencyWrapper.getExponent());

        ConstructedTlv command = new TagMpiVipaTemplateCommand();

        command.addItem(TagAmountAuthorized.create(amountWithCurrency));
        command.addItem(TagTransactionDate.create(params.getDate()));
        command.addItem(TagTransactionTime.create(params.getDate()));
        command.addItem(TagTransactionType.create(params.getTypeCode()));
        // Each footer entry becomes a key TLV directly followed by its value TLV. Between entries,
        // the order follows HashMap iteration.
        for (Map.Entry<String, String> item : params.getTags().entrySet()) {
            command.addItem(VipaHtmlFieldKeyTlv.fromString(item.getKey()));
            command.addItem(VipaHtmlFieldValueTlv.fromString(item.getValue()));
        }

        // UI version 2 fields are added only when uiEnabled is true, after any footer pairs and
        // before the currency tags.
        if (uiEnabled) {
            command.addItem(VipaHtmlFieldKeyTlv.fromString("ui_version"));
            command.addItem(VipaHtmlFieldValueTlv.fromString("v2"));

            AmountFormatInfo amountFormatInfo = AmountFormatInfoKt.getFormatInfo(currencyWrapper, params.getAmount());
            command.addItem(VipaHtmlFieldKeyTlv.fromString("amount"));
            command.addItem(VipaHtmlFieldValueTlv.fromString(amountFormatInfo.getAmount()));
            // The key tells the reader which side of the amount the symbol goes on: currency_left
            // for LEFT, currency_right for any other side.
            command.addItem(VipaHtmlFieldKeyTlv.fromString(amountFormatInfo.getCurrencyFormatSide() == CurrencyFormatSide.LEFT ? "currency_left" : "currency_right"));
            command.addItem(VipaHtmlFieldValueTlv.fromString(amountFormatInfo.getCurrencySymbol()));
            command.addItem(VipaHtmlFieldKeyTlv.fromString("currency_style"));
            // Style is "long" for any symbol longer than one character and "short" otherwise. A
            // three-letter symbol gives long; a one-character or empty symbol gives short.
            command.addItem(VipaHtmlFieldValueTlv.fromString(amountFormatInfo.getCurrencySymbol().length() > 1 ? "long" : "short"));
        }

        TagTransactionCurrencyCode currencyCode = TagTransactionCurrencyCode.create(isoNumberString);
        TagTransactionCurrencyExponent exponent = TagTransactionCurrencyExponent.create(exponentString);

        command.addItem(currencyCode);
        command.addItem(exponent);

        // P1 is 0x01 normally and 65 (0x41) when alternateP1 is set; the two values differ only in
        // bit 6.
        byte p1 = (byte) (params.alternateP1 ? 65 : 0x01);
        return new ApduCommand((byte) 0xC0,
                (byte) 0xA0,
                p1,
                (byte) params.getExponent(),
                command.serialize());
    }

}
