/*
 * Runs one P2PE setup step on a Miura reader. start sends a reset command when mode is IMPORT and
 * a get-block command otherwise, then waits for an import or initialise reply. An OK reply of
 * either type reports success to the listener, and failures become accessory errors. onError
 * forwards errors to the listener when one is set.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.commands.BaseCommand;
import io.mpos.accessories.miura.messages.commands.ResetCommand;
import io.mpos.accessories.miura.messages.commands.GetBlockCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEImport;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEInitialise;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public final class P2PEChainHandler extends AbstractMiuraHandler {

    /**
     * Chooses which command start sends; any value other than IMPORT selects the get-block
     * command.
     */
    private MiuraInitStep mode;

    public P2PEChainHandler(final MiuraPaymentAccessory paymentAccessory, final MiuraInitStep mode, final ResultListener interaction) {
        super(paymentAccessory, interaction);
        this.mode = mode;
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{
                MiuraResponseP2PEImport.class,
                MiuraResponseP2PEInitialise.class
        };
    }

    @Override
    public final void processResponse(final MiuraResponse response) {
        if (response instanceof MiuraResponseP2PEImport || response instanceof MiuraResponseP2PEInitialise) {
            if (isOkResponse(response)) {
                if (this.listener != null) {
                    this.listener.onSuccess(this);
                }
            } else {
                // A failed import is reported only when it carries an error message. Without one,
                // the method returns and the listener is not told anything.
                if (response instanceof MiuraResponseP2PEImport) {
                    final MiuraResponseP2PEImport importResponse = (MiuraResponseP2PEImport) response;
                    if (importResponse.getErrorMessage() != null) {
                        Log.e("MiuraP2PEChainHandler", "import failed " + importResponse.getErrorMessage());
                        failWithAccessoryError();
                    }
                    return;
                }
                // A failed initialise reply is always reported.
                failWithAccessoryError();
            }
        }
    }

    @Override
    public final void start() {
        final BaseCommand command;
        if (this.mode.equals(MiuraInitStep.IMPORT)) {
            command = new ResetCommand();
        } else {
            command = new GetBlockCommand();
        }
        this.accessory.sendData(command.toFrame().serialize());
    }

    @Override
    protected final void onError(final DefaultMposError error) {
        if (this.listener != null) {
            this.listener.onError(this, error);
        }
    }
}
