/*
 * Sends one command to the terminal and reports plain success or failure. It waits for a single
 * SolicitedEmptyMessage and treats any matched reply as success. An error status word becomes an
 * accessory error carrying both status bytes in hex.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

import java.util.Collection;
import java.util.Collections;

public final class VipaSingleCommandHandler implements VipaCommandModule {
    private VipaCommand command;
    /**
     * The only reply type awaited, created fresh for each handler.
     */
    private ExpectedResponse pendingCommand;
    private VipaAccessoryIo accessory;
    /**
     * When true, start uses sendWithFlag with the flag set instead of a plain send.
     */
    private boolean confirm;
    private OperationListener listener;

    /**
     * Creates a handler whose confirmation flag is set to true.
     */
    public VipaSingleCommandHandler(VipaCommand command, VipaAccessoryIo accessory, boolean confirm,
                                    OperationListener listener) {
        this(command, new SolicitedEmptyMessage(), accessory, true, listener);
    }

    /**
     * Creates a handler that uses a plain send.
     */
    public VipaSingleCommandHandler(VipaCommand command, VipaAccessoryIo accessory, OperationListener listener) {
        this(command, new SolicitedEmptyMessage(), accessory, false, listener);
    }

    private VipaSingleCommandHandler(
        VipaCommand command,
        SolicitedEmptyMessage expected,
        VipaAccessoryIo accessory,
        boolean needsConfirmation,
        OperationListener listener
    ) {
        this.command = command;
        this.pendingCommand = expected;
        this.accessory = accessory;
        this.confirm = needsConfirmation;
        this.listener = listener;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        return Collections.singleton(this.pendingCommand);
    }

    @Override
    public final void start() {
        if (this.confirm) {
            this.accessory.sendWithFlag(this.command, true);
        } else {
            this.accessory.send(this.command);
        }
    }

    @Override
    public final void handleResponse(VipaResponse vipaResponse, ExpectedResponse responseType) {
        // The reply content is not inspected; its arrival alone counts as success.
        this.listener.onSuccess(this);
    }

    @Override
    public final void handleError(VipaResponse vipaResponse) {
        // Both status bytes are rendered in hex after the prefix.
        this.listener.onFailure(this,
                new DefaultMposError(ErrorType.ACCESSORY_ERROR,
                        "Vipa message SW: " + ByteHelper.toHexString(vipaResponse.getSw1()) + ByteHelper.toHexString(vipaResponse.getSw2())));
    }

    @Override
    public final void onFailure(MposError error) {
        this.listener.onFailure(this, error);
    }
}
