package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ChainInteraction;
import io.mpos.accessories.miura.messages.commands.MiuraCommand;
import io.mpos.accessories.miura.messages.commands.P2PEImportCommand;
import io.mpos.accessories.miura.messages.commands.P2PEInitialiseCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEImport;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEInitialise;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public final class P2PEChainHandler extends ChainHandler {

    private MiuraInitStep mode;

    public P2PEChainHandler(final MiuraPaymentAccessory paymentAccessory, final MiuraInitStep mode, final ChainInteraction interaction) {
        super(paymentAccessory, interaction);
        this.mode = mode;
    }

    @Override
    public final Class[] responseClasses() {
        return new Class[]{
                MiuraResponseP2PEImport.class,
                MiuraResponseP2PEInitialise.class
        };
    }

    @Override
    public final void onResponse(final MiuraResponse response) {
        if (response instanceof MiuraResponseP2PEImport || response instanceof MiuraResponseP2PEInitialise) {
            if (isResponseValid(response)) {
                if (this.interaction != null) {
                    this.interaction.onSuccess(this);
                }
            } else {
                if (response instanceof MiuraResponseP2PEImport) {
                    final MiuraResponseP2PEImport importResponse = (MiuraResponseP2PEImport) response;
                    if (importResponse.getError() != null) {
                        Log.e("MiuraP2PEChainHandler", "import failed " + importResponse.getError());
                        handleFailure();
                    }
                    return;
                }
                handleFailure();
            }
        }
    }

    @Override
    public final void start() {
        final MiuraCommand command;
        if (this.mode.equals(MiuraInitStep.IMPORT)) {
            command = new P2PEImportCommand();
        } else {
            command = new P2PEInitialiseCommand();
        }
        this.sender.sendData(command.buildMessage().serialize());
    }

    @Override
    protected final void onError(final DefaultMposError error) {
        if (this.interaction != null) {
            this.interaction.onFailure(this, error);
        }
    }
}
