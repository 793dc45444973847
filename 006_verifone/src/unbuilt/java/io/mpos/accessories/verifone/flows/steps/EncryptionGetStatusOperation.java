/*
 * Reads the accessory's encryption status for the PIN, SRED and generic key sets and reports them
 * together. run() chains a module handler to three config flows. Each flow sends its own KSN
 * query, and each passes to the next when an encryption-details reply arrives. On final success
 * onResponse collects the stored reply from each of the three flows into one EncryptionDetails for
 * the listener. A failure forwards the response's error.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.ConfigFlow;
import io.mpos.accessories.verifone.flows.ModuleBHandler;
import io.mpos.accessories.verifone.command.GetKsnCommand;
import io.mpos.accessories.verifone.response.EncryptionDetailsResponse;
import io.mpos.accessories.verifone.response.LimitsResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;

public class EncryptionGetStatusOperation implements Step {

    private final VerifoneE105PaymentAccessory accessory;
    private final EncryptionGetStatusListener listener;

    /**
     * Kept as fields because onResponse reads each flow's stored reply after the whole chain has
     * finished.
     */
    private ConfigFlow pinStateChain;
    private ConfigFlow sredStateChain;
    private ConfigFlow genericStateChain;

    public EncryptionGetStatusOperation(VerifoneE105PaymentAccessory accessory, EncryptionGetStatusListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void run() {
        ModuleBHandler moduleB = new ModuleBHandler(this.accessory, this);

        pinStateChain = new ConfigFlow(this.accessory, this);
        pinStateChain.setCommand(GetKsnCommand.createPedKsn());

        sredStateChain = new ConfigFlow(this.accessory, this);
        sredStateChain.setCommand(GetKsnCommand.createSredKsn());

        genericStateChain = new ConfigFlow(this.accessory, this);
        genericStateChain.setCommand(GetKsnCommand.createE2eKsn());

        // Order: the module handler, after a limits request, runs the PIN flow; then the SRED
        // flow; then the generic flow.
        moduleB.registerHandler(LimitsResponse.createLimitsRequest(), pinStateChain);
        pinStateChain.registerHandler(EncryptionDetailsResponse.createEncryptionDetails(), sredStateChain);
        sredStateChain.registerHandler(EncryptionDetailsResponse.createEncryptionDetails(), genericStateChain);

        moduleB.run();
    }

    @Override
    public void onResponse(VerifoneResponse response) {
        if (response.isSuccess()) {
            EncryptionDetails details = new EncryptionDetails();

            // Assumes all three flows have stored an EncryptionDetailsResponse. A success that
            // arrives earlier would find a missing or other-typed reply.
            details.setPinState(((EncryptionDetailsResponse) pinStateChain.getResponse()).getEncryptionDetailsState());
            details.setSredState(((EncryptionDetailsResponse) sredStateChain.getResponse()).getEncryptionDetailsState());
            details.setGenericState(((EncryptionDetailsResponse) genericStateChain.getResponse()).getEncryptionDetailsState());

            this.listener.success(this.accessory, details);
        } else {
            this.listener.failure(this.accessory, response.toError());
        }
    }
}
