/*
 * Sends a system turn-off command and reads the reply as a result response. The outcome goes
 * either to a turn-off listener or to a chained step. With the listener constructor the handler is
 * its own step, so the inherited handleResponse ends in onResponse here unless a chained handler
 * is registered.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.SystemTurnOffCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.modules.TurnOffListener;
import io.mpos.accessories.verifone.response.ResultResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class TurnOffHandler extends CommandHandler implements Step {

    /**
     * Set only by the listener constructor; left null, it selects the pass-through branch of
     * onResponse.
     */
    private TurnOffListener turnOffListener;

    public TurnOffHandler(final VerifoneE105PaymentAccessory accessory, final TurnOffListener turnOffListener) {
        super(accessory, null);
        this.turnOffListener = turnOffListener;
        // Self-reference as the callback is what lets an unchained response reach the listener
        // logic in onResponse.
        this.callback = this;
    }

    public TurnOffHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    @Override
    protected BaseCommand createCommand() {
        return new SystemTurnOffCommand();
    }

    /**
     * Returns the narrower result type; parseResponse hands it back as a plain response.
     */
    protected ResultResponse parseModuleResponse(final byte[] data) {
        return new ResultResponse(data);
    }

    @Override
    public void onResponse(final VerifoneResponse response) {
        // Without a listener, the response goes unchanged to the step given to the constructor.
        // With one, the listener gets success, or failure with the response's error.
        if (turnOffListener == null) {
            this.callback.onResponse(response);
        } else {
            if (response.isSuccess()) {
                turnOffListener.success(accessory);
            } else {
                turnOffListener.failure(accessory, response.toError());
            }
        }
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return parseModuleResponse(data);
    }
}
