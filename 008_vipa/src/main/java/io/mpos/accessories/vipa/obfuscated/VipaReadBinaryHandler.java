/*
 * Downloads a binary of known length from the terminal in chunks of at most 252 bytes and hands
 * the assembled bytes to a ResultListener. start requests the first chunk. Each data response is
 * appended to the buffer and then either completes the download or sends the next
 * ReadBinaryCommand. bytesRead is both the progress count and the offset of the next read.
 * Status-word errors and transport failures both end the download through the listener.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public final class VipaReadBinaryHandler implements VipaCommandModule {
    private final VipaAccessoryIo terminal;
    private final ResultListener<byte[]> callback;
    private final int totalLength;
    private int bytesRead;
    private ByteArrayOutputStream buffer;

    public VipaReadBinaryHandler(VipaAccessoryIo terminal, int resultLength, ResultListener<byte[]> callback) {
        this.terminal = terminal;
        this.totalLength = resultLength;
        this.callback = callback;
        bytesRead = 0;
        buffer = new ByteArrayOutputStream(resultLength);
    }

    @Override
    public Collection<? extends ExpectedResponse> getResponseTypes() {
        return Collections.singletonList(new SolicitedEmptyMessage());
    }

    @Override
    public void start() {
        readNextChunk();
    }

    @Override
    public void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {

        // A missing or empty data field ends the download with a failure, because appending
        // nothing would leave bytesRead unchanged and request the same offset again.
        if (response.getData() == null || response.getData().length == 0){
            callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Unable to read binary file due to null response data."));
            return;
        }

        try {
            byte[] readData = response.getData();
            buffer.write(readData);
            bytesRead += readData.length;
            String progress = "downloaded: " + bytesRead + " of: " + totalLength;

            // For a 600-byte file, chunks of 252, 252 and 96 bytes bring bytesRead to 600, which
            // completes the download.
            boolean downloadComplete = bytesRead >= totalLength;
            if (downloadComplete) {
                callback.onSuccess(this, buffer.toByteArray());
            } else {
                readNextChunk();
            }
        } catch (IOException e) {
            Log.e("VipaReadBinaryHandler", "Can't read chunk", e);
            callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Unable to read binary file"));
        }
    }

    @Override
    public void handleError(VipaResponse response) {
        callback.onFailure(this, SwErrorFactory.fromStatusWord(response));
    }

    @Override
    public void onFailure(MposError error) {
        callback.onFailure(this, error);
    }

    private void readNextChunk() {

        int bytesRemaining = totalLength - bytesRead;
        // The chunk size is whichever is smaller, what remains or 252. With 600 bytes in total and
        // 504 already read, the last request asks for 96 bytes at offset 504.
        int chunkSize = Math.min(bytesRemaining, 0xFC /* 252 */);
        ReadBinaryCommand command = new ReadBinaryCommand(bytesRead, chunkSize);
        terminal.send(command);
    }

}
