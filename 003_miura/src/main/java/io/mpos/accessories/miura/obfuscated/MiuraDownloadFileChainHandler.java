/*
 * Downloads a file from the accessory into an AccessoryFile, one chunk at a time. sendRequest
 * sends a command naming the file, and the first successful select-file response gives the size,
 * allocates a buffer and requests the first chunk. Each later response's data is appended and the
 * offset advanced, and the next chunk is requested until the offset reaches the size. At that
 * point the payload is stored on the file and the listener is told. The selectPending flag
 * switches the handler from the select phase to the read phase.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReadBinary;
import io.mpos.accessories.miura.messages.response.MiuraResponseSelectFile;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class MiuraDownloadFileChainHandler extends MiuraResponseHandler {

    /**
     * While true, only a select-file response is acted on; once false, every response that reaches
     * handleResponse is treated as a chunk.
     */
    private boolean selectPending = true;

    private AccessoryFile file;

    private ByteArrayOutputStream buffer;

    private int fileSize;

    private int offset;

    public MiuraDownloadFileChainHandler(final MiuraPaymentAccessory accessory, final CompletionListener listener, final AccessoryFile file) {
        super(accessory, listener);
        this.file = file;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseSelectFile.class, MiuraResponseReadBinary.class};
    }

    @Override
    public void handleResponse(final MiuraResponse response) {
        final boolean responseBelongsToProcess = response instanceof MiuraResponseSelectFile || response instanceof MiuraResponseReadBinary;
        // A failure of either listed type is reported as ACCESSORY_ERROR and no further chunk is
        // requested, so the download stops there.
        if (!isSuccessful(response) && responseBelongsToProcess) {
            if (listener != null) {
                listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
            return;
        }

        if (selectPending && response instanceof MiuraResponseSelectFile) {
            final MiuraResponseSelectFile selectFile = (MiuraResponseSelectFile) response;
            step3_setupExpectedFile(selectFile.getFileSize());
        } else if (!selectPending) {
            final byte[] part = response.getData();
            step5_readChunk(part);
        }
    }

    @Override
    public void sendRequest() {
        step2_selectFile(file.getFilename());
    }

    @Override
    protected void onError(final DefaultMposError mposError) {
        if (listener != null) {
            listener.onError(this, mposError);
        }
    }

    private void step2_selectFile(final String name) {
        final String trace = "step2_selectFile=" + name;

        final MiuraCommand command = new WriteTextCommand(file.getFilename(), true);
        accessory.sendData(command.toPacket().serialize());
    }

    private void step3_setupExpectedFile(final int size) {
        final String trace = "step3_setupExpectedFile: " + file.getFilename() + " size: " + size;

        this.fileSize = size;
        offset = 0;
        selectPending = false;

        // Sized to the announced file size as a starting capacity; the stream still grows if more
        // bytes arrive.
        buffer = new ByteArrayOutputStream(size);

        step4_requestNextChunk();
    }

    private void step4_requestNextChunk() {
        final String trace = "step4_requestNextChunk=" + file.getFilename();

        // A file of size 0 is finished here straight away with an empty payload.
        if (offset >= fileSize) {
            step6_finalizeFile();
            return;
        }

        int missing = fileSize - offset;
        // Each read asks for at most 252 bytes. For a 600-byte file, reads go to offset 0 for 252,
        // offset 252 for 252 and offset 504 for 96, and then offset 600 ends the download.
        if (missing > 252) {
            missing = 252;
        }

        MiuraCommand command = new ReadMemoryCommand(offset, missing);

        accessory.sendData(command.toPacket().serialize());
    }

    private void step5_readChunk(final byte[] part) {
        final String trace = "step5_readChunk length=" + part.length;

        try {
            buffer.write(part);
            // The offset grows by the bytes actually received, so a reply shorter than requested
            // leads to the next read starting where that data ended.
            offset += part.length;
            step4_requestNextChunk();
        } catch (final IOException e) {
            // OutputStream declares IOException on write(byte[]), so the catch is required; a
            // failure here is reported to the listener as ACCESSORY_ERROR.
            Log.e("MiuraDownloadFileChainHandler", "Can't read chunk", e);
            onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    private void step6_finalizeFile() {
        final String trace = "step6_finalizeFile=" + file.getFilename();
        // Save data
        file.setPayload(buffer.toByteArray());

        // The payload is already set on the file before the listener is notified, so the listener
        // can read it at once.
        if (listener != null) {
            listener.onCompleted(this);
        }
    }
}
