/*
 * Base class for one command-and-reply exchange with the payment accessory. send builds the
 * command once through the subclass's createCommand, makes this handler the accessory's delegate
 * and writes the bytes. The reply arrives in handleResponse, is parsed by the subclass, and then
 * either starts a registered follow-up handler or goes to the executor.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

import java.util.HashMap;
import java.util.Map;

public abstract class ResponseHandler {
    /**
     * Lookups match a response through its equals and hashCode, as HashMap does.
     */
    private Map handlerMap = new HashMap();

    protected Executor executor;
    protected VerifoneE105PaymentAccessory accessory;
    /**
     * Holds the last parsed reply for getResponse; it is null until handleResponse has run.
     */
    protected VerifoneResponse response;
    private VerifoneCommand command;

    public ResponseHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        this.accessory = accessory;
        this.executor = executor;
    }

    public void handleResponse(byte[] data) {
        response = parseResponse(data);
        // a registered follow-up handler takes precedence over the executor
        ResponseHandler handler = (ResponseHandler) handlerMap.get(response);
        if (handler == null) {
            // executor must be non-null here; subclasses that pass null to the constructor set it
            // to themselves.
            executor.setCommand(response);
        } else {
            handler.send();
        }
    }

    protected abstract VerifoneResponse parseResponse(byte[] data);

    public void send() {
        if(command == null) {
            command = createCommand();
        }
        // The delegate is set before the bytes go out, so the accessory routes the reply to this
        // command back to this handler.
        accessory.setDelegateHandler(this);
        accessory.sendData(command.toBytes());
    }

    public void setCommand(VerifoneCommand command) {
        this.command = command;
    }

    public VerifoneCommand getCommand() {
        return command;
    }

    protected abstract VerifoneCommand createCommand();

    public VerifoneResponse getResponse() {
        return response;
    }

    public void registerHandler(VerifoneResponse response, ResponseHandler handler) {
        handlerMap.put(response, handler);
    }
}
