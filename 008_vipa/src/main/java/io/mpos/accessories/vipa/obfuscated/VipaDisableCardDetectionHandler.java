/*
 * Turns off card detection on the terminal and reports the result to an OperationListener. start
 * sends an ActiveInterfaceCommand with no interfaces. The first CardStatusMessage response counts
 * as success, whatever it contains. Error status words are mapped by SwErrorFactory and, like
 * other failures, passed to onFailure.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

public final class VipaDisableCardDetectionHandler implements VipaCommandModule {
    private VipaAccessoryIo accessoryIo;
    private OperationListener listener;

    public VipaDisableCardDetectionHandler(VipaAccessoryIo accessoryIo, OperationListener listener) {
        this.accessoryIo = accessoryIo;
        this.listener = listener;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        return Arrays.asList(new CardStatusMessage[]{new CardStatusMessage()});
    }

    @Override
    public final void start() {
        // An empty ActiveInterface set asks the terminal to leave no interface active.
        this.accessoryIo.send(new ActiveInterfaceCommand(EnumSet.noneOf(AbstractCardProcessingModule.ActiveInterface.class)));
    }

    @Override
    public final void handleResponse(VipaResponse response, ExpectedResponse expected) {
        // The response content is not parsed. Receiving a card status at all is taken as
        // confirmation.
        if (expected instanceof CardStatusMessage) {
            this.listener.onSuccess(this);
            return;
        }
    }

    @Override
    public final void handleError(VipaResponse response) {
        // Unlike the handlers that build a generic ACCESSORY_ERROR, this one maps the status word
        // through SwErrorFactory.
        MposError error = SwErrorFactory.fromStatusWord(response);
        String.format("Disable card detection failed with an error \'%s\'.", new Object[]{error.getInfo()});
        this.listener.onFailure(this, error);
    }

    @Override
    public final String toString() {
        return "VipaDisableCardDetectionHandler{accessoryIo=" + this.accessoryIo + "}";
    }

    @Override
    public final void onFailure(MposError error) {
        this.listener.onFailure(this, error);
    }
}
