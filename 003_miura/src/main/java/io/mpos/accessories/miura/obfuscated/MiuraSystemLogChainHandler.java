/*
 * Sends one ArchiveRemoveCommand built from the Action given at construction, then checks whether
 * the reader answered with an OK MiuraResponseSystemLog. It follows the AbstractMiuraHandler
 * contract: start sends the request, processResponse handles the reply, and the outcome goes to
 * the ResultListener as onSuccess or onError with this handler.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseSystemLog;
import io.mpos.shared.errors.DefaultMposError;

public final class MiuraSystemLogChainHandler extends AbstractMiuraHandler {

    /**
     * Fixed at construction; it decides what the sent command does and is printed by toString.
     */
    private final ArchiveRemoveCommand.Action action;

    public MiuraSystemLogChainHandler(MiuraPaymentAccessory accessory, ArchiveRemoveCommand.Action action, ResultListener action1) {
        super(accessory, action1);
        this.action = action;
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseSystemLog.class};
    }

    @Override
    public final void processResponse(MiuraResponse response) {
        if(response instanceof MiuraResponseSystemLog) {
            // A non-OK reply goes through failWithAccessoryError instead of onSuccess, and replies
            // of other types are dropped without any callback.
            if(isOkResponse(response)) {
                if(this.listener != null) {
                    this.listener.onSuccess(this);
                }
            } else {
                this.failWithAccessoryError();
            }
        }
    }

    @Override
    public final void start() {
        MiuraCommand command = new ArchiveRemoveCommand(this.action);
        MiuraIsoPacket packet = command.toPacket();
        this.accessory.sendData(packet.serialize());
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if(this.listener != null) {
            this.listener.onError(this, error);
        }

    }

    @Override
    public final String toString() {
        return "MiuraSystemLogChainHandler{action=" + this.action + '}';
    }
}
