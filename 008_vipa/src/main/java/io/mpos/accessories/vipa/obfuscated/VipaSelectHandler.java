/*
 * Sends a GetStatusCommand to the terminal and reports the outcome to a HandlerListener by one of
 * three paths: success on an empty solicited reply, completion on one particular status word, and
 * failure for any other status.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

import java.util.Collection;
import java.util.Collections;

public final class VipaSelectHandler implements VipaCommandModule {
    private VipaAccessoryIo terminal;
    private HandlerListener callback;

    public VipaSelectHandler(VipaAccessoryIo vipaAccessoryIo, HandlerListener callback){
        terminal = vipaAccessoryIo;
        this.callback = callback;
    }

    @Override
    public Collection<? extends ExpectedResponse> getResponseTypes() {
        return Collections.singleton(new SolicitedEmptyMessage());
    }

    @Override
    public void start() {
        terminal.send(new GetStatusCommand());
    }

    @Override
    public void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
        callback.onSuccess(this);
    }

    @Override
    public void handleError(VipaResponse response) {
        // Status word 9F50 is not reported as an error here but through onCompleted. Any other
        // status becomes an accessory error whose message carries SW1 and SW2 in hex.
        if (response.getSw1() == (byte) 0x9F && response.getSw2() == (byte) 0x50){
            callback.onCompleted(this);
        }
        else {
            callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
        }
    }

    @Override
    public void onFailure(MposError error) {
        callback.onFailure(this, error);
    }
}
