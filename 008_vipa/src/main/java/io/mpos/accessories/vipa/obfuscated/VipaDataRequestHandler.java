/*
 * Asks the terminal to show a ScrollListCommand built from the given text and tag list. It then
 * reports the choice, a timeout or an abort through an AbortReasonListener typed on Integer. After
 * start sends the command, each outcome reaches the listener by one of three paths: a solicited
 * response with a disposition value, an empty solicited message, or an error status word.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagExtractor;

import java.util.Arrays;
import java.util.Collection;

public final class VipaDataRequestHandler implements VipaCommandModule {
    private String key;
    private final String[] tags;
    private VipaAccessoryIo terminal;
    private final AbortReasonListener<Integer> callback;

    public VipaDataRequestHandler(String text, String[] tagsToRequest, VipaAccessoryIo vipaAccessoryIo, AbortReasonListener<Integer> callback) {
        this.key = text;
        this.tags = tagsToRequest;
        this.terminal = vipaAccessoryIo;
        this.callback = callback;
    }


    @Override
    public Collection<? extends ExpectedResponse> getResponseTypes() {
        // Both reply kinds are registered so that replies with data and replies without data reach
        // handleResponse, which tells them apart by type.
        return Arrays.asList(new SolicitedResponse(), new SolicitedEmptyMessage());
    }

    @Override
    public void start() {
        terminal.send(new ScrollListCommand(key, tags));
    }

    @Override
    public void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
        if (expectedResponse instanceof SolicitedResponse){
            SolicitedResponse solicitedResponse = (SolicitedResponse) expectedResponse;
            // Only the first byte of the first DispositionCode tag in the response TLV is used, so
            // a value byte of 0x03 is passed on as Integer 3.
            byte position = DispositionCode.fromTlv(TagExtractor.extractFirstPrimitive(DispositionCode.tag, response.getTlv())).getValue()[0];
            callback.onSuccess(this, Integer.valueOf(position));
        }
        else if (expectedResponse instanceof SolicitedEmptyMessage){
            // An empty solicited reply carries no selection, so it is reported as a timeout rather
            // than as a failure.
            callback.onAborted(this, AbortReason.TIMED_OUT);
        }
    }

    @Override
    public void handleError(VipaResponse response) {
        // Status word 9F43 is reported as a user abort. Every other status becomes an accessory
        // error naming both status bytes in hex.
        if (response.getSw1() == (byte) 0x9F && response.getSw2() == (byte) 0x43){
            callback.onAborted(this, AbortReason.USER_ABORTED);
        }
        else{
            callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
        }
    }

    @Override
    public void onFailure(MposError error) {
        callback.onFailure(this, error);
    }
}
