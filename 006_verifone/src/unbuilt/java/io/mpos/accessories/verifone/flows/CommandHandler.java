package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.VerifoneResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Parent class for all handlers. A handler is supposed to handle a response that was sent from
 * an E105 device.
 */
public abstract class CommandHandler {
    /**
     * Listener, that is supposed to receive a callback once the operation has been finished by this handler.
     */
    protected Step callback;
    /**
     * Payment accessory that is currently used.
     */
    protected VerifoneE105PaymentAccessory accessory;
    /**
     * The response that was received from the device.
     */
    protected VerifoneResponse response;
    /**
     * The command that this handler was in charge to send out. (Might be null, if no command has been provided,
     * so we'll just pull one out of the extending class!)
     */
    private BaseCommand command;

    /**
     * Create a default handler for a specific accessory.
     * @param accessory accessory that will provide communication support
     * @param callback listener that will be notified upon completion
     */
    public CommandHandler(VerifoneE105PaymentAccessory accessory, Step callback) {
        this.accessory = accessory;
        this.callback = callback;
    }

    /**
     * General entry point for all data sent back from the device. We'll parse it accordingly and delegate the work
     * to some other handler or if required we'll notify the callback right away.
     *
     * @param buffer incoming data from the device
     */
    public void handleResponse(final byte[] buffer) {
        // The parsed response is kept so getResponse can return it later. It stays null until the
        // first reply arrives.
        this.response = parseResponse(buffer);
        // A registered handler is found through the response's equals and hashCode. When one
        // matches, it runs its own command and this handler's callback is not notified.
        CommandHandler chain = (CommandHandler) handlersByResponse.get(response);
        if (chain == null) {
            this.callback.onResponse(this.response);
        } else {
            chain.run();
        }
    }

    /**
     * Parsing of the response is up to every extending implementation. They might be decoded in different ways according
     * to the actual data.
     * @param data the data returned by the device.
     * @return object representing data
     */
    protected abstract VerifoneResponse parseResponse(byte[] data);

    /**
     * Simply send out the specific command by using the configured accessory as a carrier.
     */
    public void run() {
        // The command is created once and cached, so later runs resend the same instance. A
        // command set through onResponse(BaseCommand) takes the place of createCommand.
        if (command == null) {
            command = createCommand();
        }
        // The delegate is set before sending, so it is already in place when the reply comes back.
        accessory.setDelegateHandler(this);
        accessory.sendData(command.buildCommand());
    }

    /**
     * Helper to define a specific command that should be sent out by this handler. This is mostly
     * needed if the command is to be created by some previous operation.
     * @param command a command
     */
    public void onResponse(final BaseCommand command) {
        this.command = command;
    }

    public BaseCommand getCommand() {
        return command;
    }

    /**
     * Create the specific command that should be handled by this type of handler.
     * @return command to be sent out
     */
    protected abstract BaseCommand createCommand();

    /**
     * Access to the last response provided by the device.
     * @return last response
     */
    public VerifoneResponse getResponse() {
        return response;
    }

    private Map handlersByResponse = new HashMap();

    /**
     * Registering a second handler for an equal response replaces the first one.
     */
    public void registerHandler(final VerifoneResponse response, final CommandHandler chain) {
        handlersByResponse.put(response, chain);
    }
}
