/*
 * Asks the reader for numeric input and reports what was entered. start() converts the optional
 * amount to minor units and sends a SetConfigCommand frame carrying the input type taken from the
 * command source. handleResponse reports the numeric response as canceled when it is marked
 * aborted, and otherwise passes on the entered value to the listener.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.AmountInputListener;
import io.mpos.accessories.miura.commands.AccessoryCommand;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.SetConfigCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetNumeric;
import io.mpos.shared.errors.DefaultMposError;

import java.math.BigDecimal;
import java.util.Locale;

public class NumericHandler extends AbstractMiuraChainHandler {

    private AmountInputListener listener;
    /**
     * Supplies the numeric input type through getCode(), which is narrowed to a byte.
     */
    private AccessoryCommand commandSource;
    private Locale locale;
    /**
     * Number of minor-unit digits; it scales the amount and is also sent to the device with it.
     */
    private byte decimals;
    private BigDecimal amount;

    public NumericHandler(MiuraPaymentAccessory accessory,
                          AccessoryCommand commandSource,
                          Locale locale,
                          byte decimals,
                          BigDecimal amount,
                          AmountInputListener resultListener) {
        super(accessory, null);
        this.listener = resultListener;
        this.commandSource = commandSource;
        this.locale = locale;
        this.decimals = decimals;
        this.amount = amount;
    }

    @Override
    public Class[] handledMessages() {
        return new Class[] {
                MiuraResponseGetNumeric.class
        };
    }

    @Override
    public void handleResponse(MiuraResponse message) {
        if (message instanceof MiuraResponseGetNumeric) {

            MiuraResponseGetNumeric gnmsg = (MiuraResponseGetNumeric)message;

            if(gnmsg.isAborted()) {
                listener.onNumericInputCanceled(this);
            } else {
                listener.onNumericInputEntered(this, gnmsg.getNumericValue());
            }

        }
    }

    @Override
    public void start() {
        requestNumeric();
    }

    /**
     * Multiplies the amount by ten to the power of decimals and truncates the result to an int.
     * With decimals 2, 12.34 becomes 1234 and 12.345 also becomes 1234. A null amount is sent as
     * null.
     */
    private void requestNumeric() {
        // the amount is sent in minor units
        this.sendNumericRequest((byte) commandSource.getCode(), amount != null ? Integer.valueOf(amount.multiply(BigDecimal.TEN.pow(decimals)).intValue()) : null);
    }


    private void sendNumericRequest(byte numericInputType, Integer amount) {

        // Six option bytes, all zero except index 3, which carries the numeric input type.
        byte[] others = new byte[6];
        others[0] = 0x00;
        others[1] = 0x00;
        others[2] = 0x00;
        others[3] = numericInputType;
        others[4] = 0x00;
        others[5] = 0x00;

        // The leading 6 and the true flag are passed to SetConfigCommand as they are, and decimals
        // travels along with the amount.
        SetConfigCommand cmd = new SetConfigCommand((byte) 6, decimals, amount, true, others);

        CommandBlockFrame frame = cmd.toFrame();

        accessory.sendData(frame.serialize());
    }

    @Override
    protected void onError(DefaultMposError error) {
        listener.onNumericInputError(this, error);
    }
}
