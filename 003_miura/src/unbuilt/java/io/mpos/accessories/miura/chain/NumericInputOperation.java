/*
 * Prompts the reader for numeric entry and returns the typed value to a NumberEntryCallback. The
 * setters for digits, default value, masking and amount take effect only if called before
 * sendRequest. sendRequest fills in defaults, truncates the decimal values to their scale and
 * sends a MiuraRequestGetNumeric message. The MiuraResponseGetNumeric reply is checked for a
 * cancel first, then for an error, and otherwise its value string goes to onResult.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.NumberEntryCallback;
import io.mpos.accessories.miura.messages.request.MiuraRequestGetNumeric;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetNumeric;
import io.mpos.shared.errors.DefaultMposError;

import java.math.BigDecimal;
import java.util.Locale;

public final class NumericInputOperation extends ChainHandler {

    /**
     * Null until setDigits is called. sendRequest then substitutes 6 digits and 0 decimal places.
     */
    private Integer maxLength;
    private Integer decimalPlaces;
    private BigDecimal defaultValue;
    private boolean masked;
    private BigDecimal amount;
    private String currencyCode;
    private String currencyExponent;
    /**
     * Passed unchanged into the request.
     */
    private int[] options;
    private NumberEntryCallback listener;
    private Locale locale;

    public NumericInputOperation(MiuraPaymentAccessory accessory, int[] options, Locale locale, NumberEntryCallback listener) {
        super(accessory, null);
        this.listener = listener;
        this.locale = locale;
        this.options = options;
    }

    public void setDigits(Integer maxLength, Integer decimalPlaces) {
        this.maxLength = maxLength;
        this.decimalPlaces = decimalPlaces;
    }

    public void setDefaultValue(BigDecimal defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setMasked(boolean masked) {
        this.masked = masked;
    }

    /**
     * The amount is sent only when all three values are set. currencyExponent must then parse as
     * an integer, because it becomes the amount's scale.
     */
    public void setAmount(BigDecimal amount, String currencyCode, String currencyExponent) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.currencyExponent = currencyExponent;
    }

    @Override
    public Class[] getMessageTypes() {
        return new Class[]{MiuraResponseGetNumeric.class};
    }

    @Override
    public void handleMessage(MiuraResponse message) {
        if (message instanceof MiuraResponseGetNumeric) {
            MiuraResponseGetNumeric response = (MiuraResponseGetNumeric) message;
            if (response.isCancelled()) {
                //cancelled
                listener.onCancel(NumericInputOperation.this);
                return;
            }
            if (response.getError() != null) {
                listener.onError(NumericInputOperation.this, response.getError());
                return;
            }
            String result = response.getValue();
            listener.onResult(NumericInputOperation.this, result);
        }
    }

    @Override
    public void sendRequest() {
        // The defaults are written back into the fields, so a later sendRequest reuses them.
        maxLength = maxLength == null ? 6 : maxLength;
        decimalPlaces = decimalPlaces == null ? 0 : decimalPlaces;

        String defVal = null;
        if (defaultValue != null) {
            // The default is truncated, not rounded, to the decimal places. For example, 12.789
            // with 2 places becomes "12.78", and with 0 places it becomes "12".
            defVal = defaultValue.setScale(decimalPlaces, BigDecimal.ROUND_DOWN).toString();
        }

        String transAmount = null;
        if (currencyExponent != null && currencyCode != null && amount != null) {
            int exp = Integer.parseInt(currencyExponent);
            // For example, amount 9.999 with exponent "2" becomes "9.99". The exponent string is
            // also sent as it is.
            transAmount = amount.setScale(exp, BigDecimal.ROUND_DOWN).toString();

        }
        // byteValue keeps only the low 8 bits, so a length or decimal count above 127 becomes a
        // negative byte.
        MiuraRequestGetNumeric request = new MiuraRequestGetNumeric(maxLength.byteValue(), decimalPlaces.byteValue(),
                defVal, transAmount, currencyCode, currencyExponent, true, masked, options);
        accessory.sendData(request.toMessage().serialize());
    }

    @Override
    protected void handleError(DefaultMposError error) {
        // Errors raised through the chain reach the same onError callback as errors carried in the
        // reply.
        listener.onError(NumericInputOperation.this, error);
    }
}
