/*
 * Sends an EMV enable command and reads the reply as a SimpleOkResponse; ResponseHandler passes
 * the reply to the executor or to a registered follow-up handler.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.EmvEnableDisableCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.SimpleOkResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class CardReceiptHandler extends ResponseHandler {

    public CardReceiptHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return new SimpleOkResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        // Called from send only when no command is stored, so a command given earlier through
        // setCommand replaces this enable command.
        return EmvEnableDisableCommand.createEnable();
    }
}
