/*
 * Sends one of two application-select commands to the Miura accessory, chosen by the requested
 * P2PE operation, and reports the outcome to the CompletionListener held by the base class. Either
 * an import or an initialise response is accepted, whichever operation was requested. Success
 * calls onCompleted, and failures pass through notifyError, which onError forwards to the
 * listener.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEImport;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEInitialise;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

/**
 * ChainHandler used to either run a P2PE import or a P2PE initialisation.
 */
public final class MiuraP2PEChainHandler extends MiuraResponseHandler {

    /**
     * Decides only which command sendRequest builds.
     */
    private P2PEOperation operation;

    public MiuraP2PEChainHandler(MiuraPaymentAccessory accessory, P2PEOperation operation, CompletionListener listener) {
        super(accessory, listener);
        this.operation = operation;
    }

    @Override
    public Class[] getResponseClasses() {
        // Both classes are accepted for either operation, so an initialise response also completes
        // an IMPORT run.
        return new Class[]{MiuraResponseP2PEImport.class, MiuraResponseP2PEInitialise.class};
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseP2PEImport || response instanceof MiuraResponseP2PEInitialise) {
            if (isSuccessful(response)) {
                // Completion is skipped without a listener.
                if (listener != null) {
                    listener.onCompleted(this);
                }

            } else {
                // A failed import response notifies only when it carries an error message. With a
                // null message no callback happens at all, while a failed initialise response
                // always notifies.
                if (response instanceof MiuraResponseP2PEImport) {
                    MiuraResponseP2PEImport responseImport = (MiuraResponseP2PEImport) response;
                    if (responseImport.getErrorMessage() != null) {
                        Log.e("MiuraP2PEChainHandler", "import failed " + responseImport.getErrorMessage());
                        notifyError();
                    }
                } else {
                    notifyError();
                }
            }
        }
    }

    @Override
    public void sendRequest() {
        MiuraCommand command;
        // IMPORT picks MiuraSelectAppCommand, and any other value, here INITIALIZE, picks
        // MiuraSelectAltAppCommand.
        if (operation.equals(P2PEOperation.IMPORT)) {
            command = new MiuraSelectAppCommand();
        } else {
            command = new MiuraSelectAltAppCommand();
        }

        MiuraIsoPacket packet = command.toPacket();
        this.accessory.sendData(packet.serialize());
    }

    @Override
    protected void onError(DefaultMposError miuraError) {
        if (listener != null) {
            // Errors are forwarded only when a listener is set.
            listener.onError(this, miuraError);
        }
    }

    public enum P2PEOperation {
        IMPORT, INITIALIZE
    }
}
