/*
 * Builds an APDU that asks the terminal to show the "dcc.html" page filled with a title, original
 * and converted amounts and currencies, an optional message and a cancel label. Each field is
 * added as a key TLV followed by a value TLV inside one command template, after the page resource
 * TLV. Currency codes and amount strings come from CurrencyWrapper using the stored locale.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;
import java.util.Locale;

public final class VipaDccCommand implements VipaCommand {

    private final String title;
    private final Currency originalCurrency;
    private final BigDecimal originalAmount;
    private final Currency convertedCurrency;
    private final BigDecimal convertedAmount;
    private final int timeout;
    private final String message;
    /**
     * Used for every CurrencyWrapper built here, so it controls both ISO codes and amount
     * formatting.
     */
    private final Locale locale;

    public VipaDccCommand(final String title, final Currency originalCurrency, final BigDecimal originalAmount,
                          final Currency convertedCurrency, final BigDecimal convertedAmount, final int timeout,
                          final String message, final Locale locale) {
        this.title = title;
        this.originalCurrency = originalCurrency;
        this.originalAmount = originalAmount;
        this.convertedCurrency = convertedCurrency;
        this.convertedAmount = convertedAmount;
        // the passed timeout is ignored
        this.timeout = -1;
        this.message = message;
        this.locale = locale;
    }

    public ApduCommand toApdu() {
        final ConstructedTlv rootTlv = new TagMpiVipaTemplateCommand();
        // The page resource is the first item, and every key/value field pair follows it.
        rootTlv.addItem(HtmlResourcePath.fromString("dcc.html"));

        String convertedCurrencyIsoCode = isoCodeOf(convertedCurrency);
        String originalCurrencyIsoCode = isoCodeOf(originalCurrency);

        // The marker ", Int'l" becomes a split point: "Fee 3%, Int'l rate" gives ["Fee 3%", "Int'l
        // rate"], while a message without the marker gives one part.
        String[] messageLines;
        if (message == null) {
            messageLines = null;
        } else {
            String messageForLineSpca = message.replace(", Int'l", "|Int'l");
            messageLines = messageForLineSpca.split("\\|");
        }

        addTextItem(rootTlv, "title", title);
        addTextItem(rootTlv, "orig_am_cu", formatAmountWithCurrency(originalAmount, originalCurrency));
        addTextItem(rootTlv, "orig_cu", originalCurrencyIsoCode);
        addTextItem(rootTlv, "orig_cu_lowercase", originalCurrencyIsoCode.toLowerCase());
        addTextItem(rootTlv, "orig_am", formatAmount2(originalAmount, originalCurrency));
        addTextItem(rootTlv, "conv_am_cu", formatAmountWithCurrency(convertedAmount, convertedCurrency));
        addTextItem(rootTlv, "conv_cu", convertedCurrencyIsoCode);
        addTextItem(rootTlv, "conv_cu_lowercase", convertedCurrencyIsoCode.toLowerCase());
        addTextItem(rootTlv, "conv_am", formatAmount2(convertedAmount, convertedCurrency));
        if (message != null) {
            addTextItem(rootTlv, "msg", message);
        }
        // Line fields are sent only when the split yields exactly two parts; one part or three
        // parts send just the full "msg" field.
        if (messageLines != null && messageLines.length == 2) {
            addTextItem(rootTlv, "msg_line_1", messageLines[0]);
            addTextItem(rootTlv, "msg_line_2", messageLines[1]);
        }
        // The field value is always "-1" because the constructor stores -1 whatever timeout is
        // passed.
        addTextItem(rootTlv, "timeout", Integer.toString(timeout));
        addTextItem(rootTlv, "cancel_lbl", "Cancel");
        
        final byte[] templateBytes = rootTlv.serialize();

        return new ApduCommand((byte) 0xD2, (byte) 0xE0,
                (byte) 0x00, (byte) 0x01, templateBytes);
    }

    /**
     * Each key TLV is immediately followed by its value TLV, so pairs are matched by position in
     * the template.
     */
    private static void addTextItem(final ConstructedTlv parentTlv, final String key, final String value) {
        final VipaHtmlFieldKeyTlv keyTlv = VipaHtmlFieldKeyTlv.fromString(key);
        final VipaHtmlFieldValueTlv valueTlv = VipaHtmlFieldValueTlv.fromString(value);
        parentTlv.addItem(keyTlv);
        parentTlv.addItem(valueTlv);
    }

    /**
     * Used for both the original and converted currency despite the parameter name.
     */
    private String isoCodeOf(Currency originalCurrency) {
        CurrencyWrapper originalCurrencyWrapper = new CurrencyWrapper(originalCurrency, this.locale);
        return originalCurrencyWrapper.getIsoCode();
    }

    private String formatAmountWithCurrency(final BigDecimal amount, final Currency currency) {
        final CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, this.locale);
        return currencyWrapper.formatAmountAndCurrency(amount);
    }

    /**
     * Uses formatAmount, not formatAmountAndCurrency, so this value is the amount formatted
     * without the currency part.
     */
    private String formatAmount2(final BigDecimal amount, final Currency currency) {
        final CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, this.locale);
        return currencyWrapper.formatAmount(amount);
    }
}
