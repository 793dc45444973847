/*
 * Reads a file from the accessory into an AccessoryFile. start() sends a SelectFileCommand for the
 * file's name, and the MiuraResponseSelectFile reply gives the file size. ReadBinaryCommand
 * requests of up to 252 bytes are then sent one at a time, each reply's data appended to a buffer,
 * until the received count reaches the size. The bytes then become the file's payload and the
 * listener gets onSuccess. Any handled reply without SW code 16 ends the download with onError.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.ReadBinaryCommand;
import io.mpos.accessories.miura.messages.commands.SelectFileCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReadBinary;
import io.mpos.accessories.miura.messages.response.MiuraResponseSelectFile;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DownloadFileChainHandler extends AbstractMiuraChainHandler {

    private AccessoryFile file;
    private ByteArrayOutputStream buffer;
    /**
     * Set from the select reply; receivedBytes also serves as the offset of the next read.
     */
    private int expectedSize;
    private int receivedBytes;

    /**
     * Stays true until the select reply arrives; it decides whether a response is the size
     * announcement or a data chunk.
     */
    private boolean awaitingSelect = true;

    public DownloadFileChainHandler(final MiuraPaymentAccessory accessory,
                                    final ChainHandlerCallback listener,
                                    final AccessoryFile file) {
        super(accessory, listener);
        this.file = file;
    }

    @Override
    public Class[] handledMessages() {
        Class[] handledClasses = {
                MiuraResponseSelectFile.class,
                MiuraResponseReadBinary.class
        };
        return handledClasses;
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        boolean isHandledMessage = response instanceof MiuraResponseSelectFile || response instanceof MiuraResponseReadBinary;
        // The error check covers only the two handled types; null and other responses fall through
        // to the branches below.
        if(!hasSwCode16(response) && isHandledMessage) {
            // error
            if(listener != null) {
                listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
            return;
        }

        // A ReadBinary reply arriving before the select reply is ignored. Once awaitingSelect is
        // false, every response reaching here is treated as chunk data, including a later select
        // reply.
        if(awaitingSelect && response instanceof MiuraResponseSelectFile) {
            setupExpectedFile(((MiuraResponseSelectFile)response).getFileSize());
        } else if(!awaitingSelect) {
            readChunk(response.getData());
        }
    }

    @Override
    public void start() {
        requestSelectFile();
    }

    @Override
    protected void onError(DefaultMposError error) {
        if(listener != null) {
            listener.onError(this, error);
        }
    }

    /* package */ void requestSelectFile() {
        Log.t("MiuraDownloadFileChainHandler", "step2_selectFile="+file.getFilename());
        SelectFileCommand command = new SelectFileCommand(file.getFilename(), true);
        CommandBlockFrame frame = command.toFrame();
        accessory.sendData(frame.serialize());
    }

    /* package */ void setupExpectedFile(int expectedSize) {
        Log.t("MiuraDownloadFileChainHandler", "step3_setupExpectedFile: " + file.getFilename() + " size: " + expectedSize);

        this.expectedSize = expectedSize;
        this.receivedBytes = 0;
        awaitingSelect = false;

        // The expected size is only the initial capacity; the buffer grows if more data arrives.
        buffer = new ByteArrayOutputStream(expectedSize);

        requestNextChunk();
    }

    /* package */ void requestNextChunk() {
        Log.t("MiuraDownloadFileChainHandler", "step4_requestNextChunk="+file.getFilename());

        // request at most 252 bytes per chunk
        int delta = expectedSize - receivedBytes;

        // Example with expectedSize 600: the reads are (offset 0, 252), (252, 252) and (504, 96).
        // After the third reply receivedBytes is 600 and finalizeFile runs.
        if(delta > 252){
            delta = 252;
        }

        // Checked after delta is computed, so a file size of 0 finalizes at once with an empty
        // payload and no read is sent.
        if(receivedBytes >= expectedSize) {
            finalizeFile();
            return;
        }

        ReadBinaryCommand command = new ReadBinaryCommand(receivedBytes, delta);
        CommandBlockFrame frame = command.toFrame();

        accessory.sendData(frame.serialize());
    }

    /* package */ void readChunk(byte[] data) {
        try {
            Log.t("MiuraDownloadFileChainHandler", "step5_readChunk length="+data.length);

            // The count advances by the actual data length, not the requested delta, so a shorter
            // reply simply moves the next offset less.
            buffer.write(data);
            receivedBytes += data.length;

            requestNextChunk();
        } catch (IOException e) {
            Log.e("MiuraDownloadFileChainHandler", "Can't read chunk", e);

            // A write failure on the buffer is reported as a generic ACCESSORY_ERROR and no
            // further chunk is requested.
            onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    /* package */ void finalizeFile() {
        Log.t("MiuraDownloadFileChainHandler", "step6_finalizeFile="+file.getFilename());
        // The payload is all chunks concatenated in arrival order.
        file.setPayload(buffer.toByteArray());
        if(listener != null) {
            listener.onSuccess(this);
        }
    }
}
