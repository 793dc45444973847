/*
 * Prompts for numeric input on the accessory and returns the entered value to a StringListener.
 * Callers configure the prompt through the setters before start. start fills in defaults,
 * truncates the default value and the amount, and sends one transaction-configuration command.
 * processResponse then reports either the entered string or, if entry was aborted, onDone.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.StringListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.ConfigureTransactionCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetNumeric;
import io.mpos.shared.errors.DefaultMposError;

import java.math.BigDecimal;
import java.util.Locale;

public final class NumericInputOperation extends AbstractMiuraHandler {

    private StringListener listener;
    private Integer decimalPlaces;
    private Integer length;
    private BigDecimal defaultValue;
    private String currencyCode;
    private String currencyExponent;
    private BigDecimal amount;
    private boolean secure;
    private int[] tags;

    public NumericInputOperation(MiuraPaymentAccessory accessory, int[] tags, Locale locale, StringListener listener) {
        super(accessory, null);
        this.listener = listener;
        this.tags = tags;
    }

    public void setLengths(Integer length, Integer decimalPlaces) {
        this.length = length;
        this.decimalPlaces = decimalPlaces;
    }

    public void setDefaultValue(BigDecimal defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * The exponent is kept as text and parsed as an int by start, so it must be a decimal integer
     * string, or start throws NumberFormatException.
     */
    public void setAmount(BigDecimal amount, String currencyCode, String currencyExponentString) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.currencyExponent = currencyExponentString;
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[] { MiuraResponseGetNumeric.class };
    }

    @Override
    public final void processResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseGetNumeric) {
            MiuraResponseGetNumeric responseGetNumeric = (MiuraResponseGetNumeric)response;
            boolean aborted = responseGetNumeric.isAborted();
            // An aborted entry ends with onDone and no value.
            if (aborted) {
                listener.onDone(this);
                return;
            }

            listener.onStringReceived(this, responseGetNumeric.getNumericValue());
        }
    }

    @Override
    public final void start() {
        // Defaults are written back into the fields: a length of 6 and 0 decimal places when they
        // are unset.
        if (length == null) {
            length = 6;
        }

        if (decimalPlaces == null) {
            decimalPlaces = 0;
        }

        String sanitizedDefaultAmount = null;
        if (defaultValue != null) {
            // Extra digits are truncated, not rounded: a default of 12.345 with 2 decimal places
            // becomes 12.34, and with 0 places it becomes 12.
            BigDecimal sanitized = defaultValue.setScale(decimalPlaces, BigDecimal.ROUND_DOWN);
            sanitizedDefaultAmount = sanitized.toString();
        }

        String sanitizedAmount = null;
        // The amount is sent only when the amount, currency code and exponent are all set. For
        // example, with exponent 2, an amount of 9.999 becomes 9.99.
        if (currencyExponent != null && currencyCode != null && amount != null) {
            int intCurrencyExponent = Integer.parseInt(currencyExponent);
            BigDecimal sanitized = amount.setScale(intCurrencyExponent, BigDecimal.ROUND_DOWN);
            sanitizedAmount = sanitized.toString();
        }

        // byteValue keeps only the low 8 bits, so length and decimalPlaces are expected to fit in
        // a byte; a length of 300 would be sent as 44.
        ConfigureTransactionCommand command = new ConfigureTransactionCommand(length.byteValue(),decimalPlaces.byteValue(), sanitizedDefaultAmount , sanitizedAmount, currencyCode, currencyExponent, true, secure, tags);
        CommandBlockFrame commandBlockFrame = command.toFrame();

        this.accessory.sendData(commandBlockFrame.serialize());
    }

    @Override
    protected final void onError(DefaultMposError error) {
        listener.onFailure(this, error);
    }

}
