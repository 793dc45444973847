/*
 * Collects a numeric entry from the accessory. Callers set precision, amount, bypass and an
 * optional limit through the setters, and sendRequest packs them into one MiuraSetAmountCommand.
 * Values are read only when that command is built, so the setters must run before sendRequest. The
 * reply comes back through handleResponse, which reports an abort as completion, an error as an
 * error, and otherwise the entered value through the DataListener.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetNumeric;
import io.mpos.shared.errors.DefaultMposError;

import java.math.BigDecimal;
import java.util.Locale;

public final class NumericInputHandler extends MiuraResponseHandler {

    private DataListener listener;

    private int[] tags;
    private Integer precision;
    private Integer scale;
    private BigDecimal amount;
    private boolean allowBypass;
    private BigDecimal limit;
    private String label;
    private String currencyExponent;
    private Locale locale;

    public NumericInputHandler(MiuraPaymentAccessory accessory, int[] tags,
                               Locale locale, DataListener listener) {
        super(accessory);
        this.listener = listener;
        this.locale = locale;
        this.tags = tags;
    }

    public void setPrecision(Integer precision, Integer scale) {
        this.precision = precision;
        this.scale = scale;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setAllowBypass(boolean allowBypass) {
        this.allowBypass = allowBypass;
    }

    public void setLimit(BigDecimal limit, String label, String currencyExponent) {
        this.limit = limit;
        this.label = label;
        this.currencyExponent = currencyExponent;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{
                MiuraResponseGetNumeric.class
        };
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseGetNumeric) {
            MiuraResponseGetNumeric rs = (MiuraResponseGetNumeric) response;

            // Abort is checked before error, so an aborted reply yields onCompleted even if it
            // also carries an error. The listener is called without a null check throughout, so
            // one must be supplied.
            if (rs.isAborted()) {
                this.listener.onCompleted(this);
                return;
            }

            if (rs.getError() != null) {
                this.listener.onError(this, rs.getError());
                return;
            }

            this.listener.onDataReceived(this, rs.getNumericValue());
        }
    }

    @Override
    public void sendRequest() {
        // Missing precision and scale default to 6 and 0 and are written back to the fields, so
        // later calls reuse them. byteValue keeps only the low 8 bits, so both must fit in a byte.
        this.precision = this.precision == null ? 6 : this.precision;
        this.scale = this.scale == null ? 0 : this.scale;

        String amountString = null;

        if (amount != null) {
            // The amount is truncated to the scale, not rounded: 12.349 with scale 2 becomes
            // "12.34".
            amountString = amount.setScale(scale, BigDecimal.ROUND_DOWN).toString();
        }

        String limitString = null;

        // A limit is sent only when limit, label and currency exponent are all set. With exponent
        // "2", a limit of 100 becomes "100.00". A non-numeric exponent makes parseInt throw
        // NumberFormatException.
        if (this.currencyExponent != null && this.label != null && this.limit != null) {
            int ce = Integer.parseInt(currencyExponent);
            limitString = limit.setScale(ce, BigDecimal.ROUND_DOWN).toString();
        }

        MiuraSetAmountCommand command = new MiuraSetAmountCommand(
                precision.byteValue(),
                scale.byteValue(),
                amountString,
                limitString,
                label,
                currencyExponent,
                true,
                allowBypass,
                tags
        );

        this.accessory.sendData(command.toPacket().serialize());
    }

    @Override
    protected void onError(DefaultMposError error) {
        this.listener.onError(this, error);
    }
}
