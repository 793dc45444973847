package io.mpos.shared.transactions;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A currency's ISO 4217 number and exponent, and amounts formatted in it for a locale.
 */
public class CurrencyWrapper {

    private final java.util.Currency mCurrency;
    private final Locale mLocale;

    public CurrencyWrapper(Currency currency) {
        this(currency, Locale.ENGLISH);
    }

    public CurrencyWrapper(Currency currency, Locale locale) {
        mCurrency = java.util.Currency.getInstance(currency.name());
        mLocale = locale;
    }

    public int getIsoNumber() {
        return mCurrency.getNumericCode();
    }

    public int getExponent() {
        return mCurrency.getDefaultFractionDigits();
    }

    /**
     * The amount with the currency's symbol and all its decimals, e.g. "€12.34".
     */
    public String formatAmountWithSymbol(BigDecimal amount) {
        NumberFormat format = NumberFormat.getCurrencyInstance(mLocale);
        format.setCurrency(mCurrency);
        format.setMinimumFractionDigits(getExponent());
        format.setMaximumFractionDigits(getExponent());
        return format.format(amount.setScale(getExponent(), RoundingMode.HALF_UP));
    }

    /**
     * The amount with all the currency's decimals, e.g. "12.34"; its digits are the amount in minor units.
     */
    public String formatAmount(BigDecimal amount) {
        return amount.setScale(getExponent(), RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The amount with all its decimals and the currency's code, e.g. "12.34 EUR".
     */
    public String formatAmountAndCurrency(BigDecimal amount) {
        return formatAmount(amount) + " " + getIsoCode();
    }

    public String getIsoCode() {
        return mCurrency.getCurrencyCode();
    }

    /**
     * The currency's symbol in the locale, e.g. "€", or its code where the locale has no symbol for it.
     */
    public String getSymbol() {
        return mCurrency.getSymbol(mLocale);
    }

    /**
     * The amount in the currency's minor unit, digits only (12.34 EUR is "1234").
     */
    public String formatAmountOnlyDigits(BigDecimal amount) {
        return amount.setScale(getExponent(), RoundingMode.HALF_UP).movePointRight(getExponent()).toPlainString();
    }
}
