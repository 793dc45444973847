/*
 * Sends the reader a series of card-data prompts and then asks for the resulting secure data.
 * start sends an abort and sets STARTED, and each following OK reply moves the chain on. In
 * SENDING state it sends commands[index] until every prompt has gone out, then sends a read
 * command in FINISHED state. The read reply's three data parts go to listener.onInitialized, and
 * the status words handled in processResponse end the run with onFinished or onError.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseEmpty;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetSecureData;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.accessories.miura.obfuscated.InitializationListener;
import io.mpos.accessories.miura.obfuscated.MiuraReadCardDataCommand;
import io.mpos.accessories.miura.obfuscated.MiuraReadCardDataCommand.CardDataPrompt;

public final class SecureDataChainHandler
	extends AbstractMiuraHandler {

    private final InitializationListener listener;
    private final CardDataPrompt[] commands;
    private int index;
    private CardDataPrompt currentCommand;
    /**
     * Starts as IDLE, so OK replies that arrive before start match no switch case and are ignored.
     */
    private int state = SecureDataState.IDLE;

    public SecureDataChainHandler(final MiuraPaymentAccessory sender, final CardDataPrompt[] commands, final InitializationListener listener) {
	super(sender, null);
	this.commands = commands;
	// An empty prompt list is rejected because the STARTED step reads commands[0] without a bounds
	// check. A null array fails here with a NullPointerException.
	if (commands.length == 0) {
	    throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_MISSING, "Miura get secure data parameters are empty."));
	}
	this.listener = listener;
    }

    @Override
    public final Class[] getResponseClasses() {
	return new Class[]{
		MiuraResponseGetSecureData.class,
			MiuraResponseEmpty.class
	};
    }

    @Override
    public final void processResponse(final MiuraResponse response) {

	if (response instanceof MiuraResponseGetSecureData) {
	    final MiuraResponseGetSecureData grsd = (MiuraResponseGetSecureData) response;
	    this.listener.onInitialized(grsd.getDataPartOne(), grsd.getDataPartTwo(), grsd.getDataPartThree());

	} else if (!isOkResponse(response) && (this.currentCommand == null || !this.currentCommand.isEnabled())) {

	    // status 0x9F14 reports an error, 0x9F41 completes the request
	    if (response.getSw1() == -97 && response.getSw2() == 20) {
		final DefaultMposError error = new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY);
		this.listener.onError(error);

	    } else if (response.getSw1() == -97 && response.getSw2() == 65) {
		this.listener.onFinished();
	    }

	} else {
	    // A non-OK reply also lands here while the current prompt is enabled, so it moves the
	    // chain on just like an OK reply. Example with two prompts: the abort reply sends prompt
	    // 0. Its reply makes index 1 and sends prompt 1. That reply makes index 2, equal to the
	    // length, so the state becomes FINISHED and the read command goes out.
	    switch (this.state) {
	    case SecureDataState.STARTED:
		this.currentCommand = this.commands[this.index];
		sendNextCommand();
		break;

	    case SecureDataState.SENDING:
		this.index++;
		if (this.index < this.commands.length) {
		    this.currentCommand = this.commands[this.index];
		    sendNextCommand();

		} else {
		    // In FINISHED state later replies match no case, so only the secure-data branch or the
		    // status-word branch acts on them.
		    this.state = SecureDataState.FINISHED;
		    sendCommand(MiuraReadCardDataCommand.forRead());
		}
		break;
	    }
	}
    }

    @Override
    public final void start() {
	this.state = SecureDataState.STARTED;
	sendCommand(MiuraReadCardDataCommand.forAbort());
    }

    @Override
    protected final void onError(final DefaultMposError error) {
	this.listener.onError(error);
    }

    private void sendNextCommand() {
	// The state switches to SENDING here, so the next reply counts as the answer to this prompt.
	this.state = SecureDataState.SENDING;

	final MiuraReadCardDataCommand command = MiuraReadCardDataCommand.forPrompt(false, this.currentCommand);
	sendCommand(command);
    }

    private void sendCommand(final MiuraReadCardDataCommand command) {
	final MiuraIsoPacket message = command.toPacket();
	accessory.sendData(message.serialize());
    }
}
