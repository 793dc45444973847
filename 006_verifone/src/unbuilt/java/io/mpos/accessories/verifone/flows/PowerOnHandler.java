/*
 * Sends the default power-on command and reads the reply as a limits response. The result goes
 * either to a power-on listener or to a chained step. With the listener constructor the handler is
 * its own step, so an unchained response from the inherited handleResponse arrives in onResponse
 * here.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.PowerOnCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.modules.PowerOnListener;
import io.mpos.accessories.verifone.response.LimitsResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class PowerOnHandler extends CommandHandler implements Step {

    private PowerOnListener powerOnListener;

    public PowerOnHandler(final VerifoneE105PaymentAccessory accessory, final PowerOnListener powerOnListener) {
        super(accessory, null);
        this.powerOnListener = powerOnListener;
        // Making the handler its own callback routes an unchained response to onResponse, which
        // reports to the listener.
        this.callback = this;
    }

    public PowerOnHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    @Override
    protected BaseCommand createCommand() {
        return PowerOnCommand.createDefault();
    }

    /**
     * Returns the narrower limits type; parseResponse hands it back as a plain response.
     */
    protected LimitsResponse parseModuleResponse(final byte[] data) {
        return new LimitsResponse(data);
    }

    @Override
    public void onResponse(final VerifoneResponse response) {
        // A null listener means the step constructor was used, so the response is forwarded
        // untouched. Otherwise the listener gets success, or failure with the response's error.
        if (powerOnListener == null) {
            this.callback.onResponse(response);
        } else {
            if (response.isSuccess()) {
                powerOnListener.success(accessory);
            } else {
                powerOnListener.failure(accessory, response.toError());
            }
        }
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return parseModuleResponse(data);
    }
}
