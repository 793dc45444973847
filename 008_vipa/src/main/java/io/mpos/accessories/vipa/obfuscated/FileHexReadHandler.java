/*
 * Queries a file on the terminal by its identifier and returns its hash as a hex string. start
 * sends the identifier as ASCII data. The one matched reply is parsed by taking template 111 from
 * the response TLV, then the first file-hash primitive inside that template, and converting its
 * value to a short hex string for the listener.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagExtractor;

import java.util.Collection;
import java.util.Collections;

public final class FileHexReadHandler implements VipaCommandModule {
    private VipaAccessoryIo accessoryIo;
    private String fileId;
    private ResultListener<String> callback;

    /**
     * Creates a new instance.
     *
     * @param accessoryIo Vipa accessory IO for sending out commands.
     * @param fileId The name of the queried file.
     * @param callback Callback for the callback of results.
     */
    public FileHexReadHandler(VipaAccessoryIo accessoryIo, String fileId, ResultListener<String> callback) {
        this.accessoryIo = accessoryIo;
        this.fileId = fileId;
        this.callback = callback;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        return Collections.singleton(new EitherPinMessage());
    }

    @Override
    public final void start() {
        this.accessoryIo.sendWithFlag(new AsciiDataCommand(this.fileId), true);
    }

    @Override
    public final void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
        // The template is located first, so the hash tag is searched only inside that template and
        // not anywhere else in the response.
        String fileHash = ByteHelper.toHexShortString(VipaFileHashTlv.fromPrimitive(TagExtractor.extractFirstPrimitive(VipaFileHashTlv.TAG_BYTES, TagExtractor.extractFirstTemplate(111, response.getTlv()))).getValue());
        this.callback.onSuccess(this, fileHash);
    }

    @Override
    public final void handleError(VipaResponse response) {
        // One specific status-word pair is reported as "File not found". Every other pair fails
        // with both status bytes in hex, so the caller can tell a missing file from other terminal
        // errors.
        if (response.getSw1() == (byte) -97 && response.getSw2() == (byte) 19) {
            this.callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "File not found"));
        } else {
            this.callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
        }
    }

    @Override
    public final void onFailure(MposError error) {
        this.callback.onFailure(this, error);
    }
}
