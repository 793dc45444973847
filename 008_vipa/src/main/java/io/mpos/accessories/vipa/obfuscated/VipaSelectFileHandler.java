/*
 * Selects a named file on the terminal and reports its size. start sends a select-file command for
 * the stored name. The reply matched as SolicitedPinMessage carries a file-size tag, which is
 * decoded as an unsigned 32-bit value, logged, and passed to the listener with the name in a
 * SelectFileResult.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagExtractor;

import java.util.Arrays;
import java.util.Collection;

public final class VipaSelectFileHandler implements VipaCommandModule {
    private final VipaAccessoryIo accessory;
    private String fileName;
    private final ResultListener<SelectFileResult> listener;
    /**
     * Set only when the reply arrives; it is zero before that.
     */
    private int fileSize;

    public VipaSelectFileHandler(VipaAccessoryIo accessory, String fileName,
                                 ResultListener<SelectFileResult> listener) {
        this.accessory = accessory;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        return Arrays.asList(new SolicitedPinMessage());
    }

    @Override
    public final void start() {
        this.accessory.send(new SelectFileCommand(this.fileName));
    }

    @Override
    public final void handleResponse(VipaResponse vipaResponse, ExpectedResponse responseType) {

        if (responseType instanceof SolicitedPinMessage) {
            // The size tag is assumed present in the reply, and its bytes are decoded by
            // ByteHelper as an unsigned 32-bit integer.
            this.fileSize = ByteHelper.to32BitUnsignedInteger(VipaFileSizeTlv.fromPrimitive(TagExtractor.extractFirstPrimitive(VipaFileSizeTlv.TAG_BYTES, vipaResponse.getTlv())).getValue());
            Log.i("VipaSelectFileHandler", String.format("Selected file '%s' selected with size %d.", this.fileName, this.fileSize));
            this.listener.onSuccess(this, new SelectFileResult(this.fileSize, this.fileName));
        }
    }

    @Override
    public final void handleError(VipaResponse vipaResponse) {
        // The error message names the file but leaves out the status word.
        this.listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, String.format("Selecting file '%s' failed.", this.fileName)));
    }

    @Override
    public final void onFailure(MposError error) {
        this.listener.onFailure(this, error);
    }

    /**
     * Pairs the selected file's size with its name; only the size has a getter.
     */
    public static final class SelectFileResult {
        private final int size;
        private final String name;

        public SelectFileResult(int size, String name) {
            this.size = size;
            this.name = name;
        }

        public final int getSize() {
            return this.size;
        }
    }
}
