package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardDataChainCallback;
import io.mpos.accessories.miura.messages.MiuraMessage;
import io.mpos.accessories.miura.messages.commands.CardFieldRequest;
import io.mpos.accessories.miura.messages.commands.SecureDataCommandFactory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseEmpty;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetSecureData;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;

public final class SecureDataChainHandler
	extends ChainHandler {

    private final CardDataChainCallback listener;
    private final CardFieldRequest[] commands;
    private int index;
    private CardFieldRequest currentCommand;
    private int state = SecureDataState.IDLE;

    public SecureDataChainHandler(final MiuraPaymentAccessory sender, final CardFieldRequest[] commands, final CardDataChainCallback listener) {
	super(sender, null);
	this.commands = commands;
	if (commands.length == 0) {
	    throw new MposRuntimeException(ErrorType.PARAMETER_MISSING, "Miura get secure data parameters are empty.");
	}
	this.listener = listener;
    }

    @Override
    public final Class[] responseClasses() {
	return new Class[]{
		MiuraResponseGetSecureData.class,
			MiuraResponseEmpty.class
	};
    }

    @Override
    public final void onResponse(final MiuraResponse response) {

	if (response instanceof MiuraResponseGetSecureData) {
	    final MiuraResponseGetSecureData grsd = (MiuraResponseGetSecureData) response;
	    this.listener.onSecureDataReceived(grsd.getEncryptedData(), grsd.getKsn(), grsd.getMaskedData());

	} else if (!response.isSuccess() && (this.currentCommand == null || !this.currentCommand.isOptional())) {

	    // status 0x9F14 reports an error, 0x9F41 completes the request
	    if (response.getSw1() == -97 && response.getSw2() == 20) {
		final DefaultMposError error = new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY);
		this.listener.onError(error);

	    } else if (response.getSw1() == -97 && response.getSw2() == 65) {
		this.listener.onComplete();
	    }

	} else {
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
		    this.state = SecureDataState.FINISHED;
		    sendCommand(SecureDataCommandFactory.endSession());
		}
		break;
	    }
	}
    }

    @Override
    public final void start() {
	this.state = SecureDataState.STARTED;
	sendCommand(SecureDataCommandFactory.startSession());
    }

    @Override
    protected final void onError(final DefaultMposError error) {
	this.listener.onError(error);
    }

    private void sendNextCommand() {
	this.state = SecureDataState.SENDING;

	final SecureDataCommandFactory command = SecureDataCommandFactory.requestField(false, this.currentCommand);
	sendCommand(command);
    }

    private void sendCommand(final SecureDataCommandFactory command) {
	final MiuraMessage message = command.buildMessage();
	sender.sendData(message.serialize());
    }
}
