package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.commands.ReadDataCommand;
import io.mpos.accessories.miura.messages.commands.SendTextCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReadBinary;
import io.mpos.accessories.miura.messages.response.MiuraResponseSelectFile;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * {@link FileDownloadHandler} is used to download a file from the accessory in chunks
 * <p/>
 * <pre>
 * Flow is, with an expected file:
 * 1) start() -&gt; Send select file command with name of file we want
 * 2) processResponse(MiuraResponseSelectFile.class) -&gt; Read the file size, send read data command of first chunk
 * 3) processResponse(MiuraResponseReadBinary.class) -&gt; Read chunk data, send read data command for next chunk
 * 4) Repeat step 3 while offset &lt; size, then set the payload on the file
 *
 * Note that a chunk is at most 252 bytes
 * </pre>
 */
public final class FileDownloadHandler extends AbstractMiuraHandler {

    private AccessoryFile file;

    /**
     * True until the select-file reply gives the size. After that, every matching reply is
     * appended as a chunk, including another select-file reply.
     */
    private boolean awaitingHeader = true;

    /**
     * Bytes received so far, and also the offset of the next read.
     */
    private int offset;

    private int fileSize;

    private ByteArrayOutputStream buffer;

    public FileDownloadHandler(MiuraPaymentAccessory accessory, ResultListener listener, AccessoryFile file) {
        super(accessory, listener);
        this.file = file;
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseSelectFile.class, MiuraResponseReadBinary.class};
    }

    @Override
    public final void processResponse(final MiuraResponse response) {
        // The error check covers only the two expected reply types; anything else falls through to
        // the state checks below.
        final boolean handleErrors = response instanceof MiuraResponseSelectFile || response instanceof MiuraResponseReadBinary;

        // A failed select or read ends the download without setting a payload.
        if (!isOkResponse(response) && handleErrors) {
            if (listener != null) {
                listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
            return;
        }

        // A read reply that arrives before the header is ignored.
        if (awaitingHeader && response instanceof MiuraResponseSelectFile) {
            // We are getting file size in response
            final MiuraResponseSelectFile selectFile = (MiuraResponseSelectFile) response;
            final int fileSize = selectFile.getFileSize();

            new StringBuilder().append("step3_setupExpectedFile: ").append(file.getFilename()).append(" size: ").append(fileSize);
            this.fileSize = fileSize;
            offset = 0;
            awaitingHeader = false;

            // A zero-size file completes at once in requestNextChunk with an empty payload.
            buffer = new ByteArrayOutputStream(fileSize);
            requestNextChunk();
        } else if (!awaitingHeader) {

            final byte[] chunk = response.getData();

            try {
                new StringBuilder().append("step5_readChunk length=").append(chunk.length);
                // write(byte[]) is inherited from OutputStream and declares IOException, hence the
                // catch.
                buffer.write(chunk);

                // The offset advances by the bytes actually received, so a short chunk makes the
                // next read start at the right place.
                offset += chunk.length;
                requestNextChunk();
            } catch (IOException e) {
                Log.e("MiuraDownloadFileChainHandler", "Can't read chunk", e);
                onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        }
    }

    /**
     * Starts the expected file download operation.
     */
    @Override
    public final void start() {
        new StringBuilder().append("step2_selectFile=").append(file.getFilename());
        final SendTextCommand sendTextCommand = new SendTextCommand(file.getFilename(), true);
        accessory.sendData(sendTextCommand.toFrame().serialize());
    }

    @Override
    protected final void onError(final DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    private void requestNextChunk() {
        new StringBuilder().append("step4_requestNextChunk=").append(file.getFilename());
        // Done once offset reaches or passes fileSize. The payload is set before onSuccess so the
        // listener can read it.
        if (offset >= fileSize) {
            new StringBuilder().append("step6_finalizeFile=").append(file.getFilename());
            file.setPayload(buffer.toByteArray());

            if (listener != null) {
                listener.onSuccess(this);
            }

            return;
        }

        // Reads are capped at 252 bytes. A 600-byte file is read as 0+252, 252+252, then 504+96.
        int length = fileSize - offset;
        // maximum chunk size per read
        if (length > 252) {
            length = 252;
        }

        final ReadDataCommand readDataCommand = new ReadDataCommand(offset, length);
        accessory.sendData(readDataCommand.toFrame().serialize());
    }
}
