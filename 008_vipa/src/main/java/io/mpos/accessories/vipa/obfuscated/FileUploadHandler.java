/*
 * Uploads a file to the terminal, splitting it into chunks when its payload is larger than the
 * chunk size. Each chunk takes two round trips. A select command announces the file name and chunk
 * length, and an empty solicited reply triggers streaming of the chunk bytes. A second reply type
 * then either finishes the upload or moves the offset to the next chunk. offset, chunk and chunked
 * are the state that uploadChunk and handleResponse share.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;

import java.util.Arrays;
import java.util.Collection;

public final class FileUploadHandler implements VipaCommandModule {
    private VipaAccessoryIo accessoryIo;
    private int offset;
    private byte[] chunk;
    private boolean secure;
    private AccessoryFile file;
    private boolean chunked;
    private OperationListener callback;
    private final int chunkSize;

    /**
     * Creates a new instance.
     *
     * @param accessoryIo Vipa accessory IO for sending out commands.
     * @param file File contents and information to upload.
     * @param secure Secure flag passed along with the upload command.
     * @param callback Callback for the callback of results.
     */
    public FileUploadHandler(VipaAccessoryIo accessoryIo, AccessoryFile file, boolean secure, OperationListener callback) {
        this.accessoryIo = accessoryIo;
        this.secure = secure;
        this.file = file;
        this.callback = callback;
        this.offset = 0;
        // Chunks are 4096 bytes by default and 128 KiB (131072 bytes) over TCP. With no accessory,
        // the default size is kept.
        int ccrSize = 4096;
        if (accessoryIo.getAccessory() != null && AccessoryConnectionType.TCP == accessoryIo.getAccessory().getConnectionType()) {
            ccrSize = 128 * 1024;
        }
        this.chunkSize = ccrSize;
        // A payload exactly chunkSize bytes long is not chunked and goes out in a single pass.
        this.chunked = file.getPayload().length > this.chunkSize;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        return Arrays.asList(new ExpectedResponse[]{new SolicitedEmptyMessage(), new EitherPinMessage()});
    }

    @Override
    public final void start() {
        uploadChunk();
    }

    @Override
    public final void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
        if (expectedResponse instanceof SolicitedEmptyMessage) {
            this.accessoryIo.sendStream(this.chunk);
        } else if (expectedResponse instanceof EitherPinMessage) {
            // Example with 4096-byte chunks and a 10000-byte payload: chunks start at 0, 4096 and
            // 8192. After the last one, nextOffset is 12288, which is at least 10000, so onSuccess
            // fires.
            int nextOffset = this.offset + this.chunkSize;
            if (!this.chunked) {
                this.callback.onSuccess(this);
            } else if (nextOffset >= this.file.getPayload().length) {
                this.callback.onSuccess(this);
            } else {
                // Progress comes from the offset of the chunk just acknowledged. At offset 4096 of
                // 10000 it is floor(40.96), which is 40.
                int progress = (int) Math.floor((((double) this.offset) * 100.0d) / ((double) this.file.getPayload().length));
                String.format("Uploading %s is %d%% done so far.", new Object[]{this.file.getFilename(), Integer.valueOf(progress)});
                this.offset += this.chunkSize;
                uploadChunk();
            }
        }
    }

    private void uploadChunk() {
        this.chunk = readChunk(this.offset);
        String.format("%s file %s. Payload is %d bytes long.", new Object[]{this.offset > 0 ? "Appending" : "Uploading", this.file.getFilename(), Integer.valueOf(this.chunk.length)});
        // A positive offset marks the command as appending to the file rather than starting it.
        SelectDedicatedFileApduCommand command = new SelectDedicatedFileApduCommand(this.offset > 0, this.secure, this.file.getFilename(), this.chunk.length);
        this.accessoryIo.send(command);
    }

    private byte[] readChunk(int offset) {
        if (!this.chunked) {
            return this.file.getPayload();
        }
        if (offset < 0) {
            throw new IllegalArgumentException("offset cannot be negative.");
        } else if (offset >= this.file.getPayload().length) {
            throw new IllegalArgumentException("offset must be less than the full payload length.");
        } else {
            // The end is clamped to the payload length, so the chunk starting at 8192 of 10000
            // bytes is 1808 bytes long.
            int end = offset + this.chunkSize;
            if (end > this.file.getPayload().length) {
                end = this.file.getPayload().length;
            }
            return Arrays.copyOfRange(this.file.getPayload(), offset, end);
        }
    }

    @Override
    public final void handleError(VipaResponse response) {
        // Status-word failures are mapped to errors by VipaStatusWordErrorMapper. The upload stops
        // there and is not retried.
        this.callback.onFailure(this, VipaStatusWordErrorMapper.mapStatusWordToError(response.getSw1(), response.getSw2()));
    }

    @Override
    public final void onFailure(MposError error) {
        this.callback.onFailure(this, error);
    }
}
