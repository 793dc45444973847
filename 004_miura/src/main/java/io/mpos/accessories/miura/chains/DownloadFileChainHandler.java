/*
 * Downloads a named file from the accessory and stores its bytes in the given AccessoryFile. start
 * selects the file, and the select reply gives the size. After that, requestNextChunk and
 * readChunk alternate: each read reply is appended to a buffer and advances the offset until the
 * whole size is read. finalizeFile then sets the payload and completes the chain. awaitingSelect
 * separates the select phase from the read phase, so which reply is expected depends on the order
 * of calls.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.accessories.miura.messages.command.ReadBinaryCommand;
import io.mpos.accessories.miura.messages.command.SelectAppCommand;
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
 * Downloads a file from the Miura in chunks into the given AccessoryFile.
 */
public class DownloadFileChainHandler extends AbstractMiuraChainHandler {

    AccessoryFile file;
    int expectedSize;
    int offset;
    ByteArrayOutputStream buffer;
    /**
     * True until the select reply arrives; decides whether processResponse treats a reply as the
     * file size or as chunk data.
     */
    boolean awaitingSelect = true;

    public DownloadFileChainHandler(MiuraPaymentAccessory accessory, ChainCompletionListener listener, AccessoryFile file) {
        super(accessory, listener);
        this.file = file;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{
                MiuraResponseSelectFile.class,
                MiuraResponseReadBinary.class,
        };
    }

    @Override
    public void processResponse(MiuraResponse response) {

        boolean handled = response instanceof MiuraResponseSelectFile || response instanceof MiuraResponseReadBinary;

        // Any unacknowledged select or read reply ends the download with an accessory error, and
        // nothing is written to the file.
        if (!isAcknowledged(response) && handled) {
            if (listener != null) {
                listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
            return;
        }

        if (awaitingSelect && response instanceof MiuraResponseSelectFile) {
            setupExpectedFile(((MiuraResponseSelectFile) response).getFileSize());
        } else if (!awaitingSelect) {
            readChunk(response.getData());
        }
    }

    @Override
    public void start() {
        sendSelectFile();
    }

    @Override
    protected void notifyError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    void sendSelectFile() {
        Log.t("MiuraDownloadFileChainHandler", "step2_selectFile=" + file.getFilename());
        SelectAppCommand command = new SelectAppCommand(file.getFilename(), true);
        accessory.sendData(command.toMessage().serialize());
    }

    void setupExpectedFile(int size) {
        Log.t("MiuraDownloadFileChainHandler", "step3_setupExpectedFile: " + file.getFilename() + " size: " + size);
        this.expectedSize = size;
        this.offset = 0;
        this.awaitingSelect = false;
        // Sizing the buffer to the file size avoids regrowth. A size of 0 finishes at once with an
        // empty payload, since requestNextChunk finds the offset already at the end.
        this.buffer = new ByteArrayOutputStream(size);
        requestNextChunk();
    }

    void requestNextChunk() {
        Log.t("MiuraDownloadFileChainHandler", "step4_requestNextChunk=" + file.getFilename());
        if (offset >= expectedSize) {
            finalizeFile();
            return;
        }

        int bytesToRead = expectedSize - offset;

        // Each read asks for at most 252 bytes. For a 600-byte file, the requests are 252 at
        // offset 0, 252 at offset 252 and 96 at offset 504.
        int MAX_READ_BINARY_LENGTH_BUF = 252;
        if (bytesToRead > MAX_READ_BINARY_LENGTH_BUF) {
            bytesToRead = MAX_READ_BINARY_LENGTH_BUF;
        }

        ReadBinaryCommand command = new ReadBinaryCommand(offset, bytesToRead);
        accessory.sendData(command.toMessage().serialize());
    }

    void readChunk(byte[] data) {
        try {
            Log.t("MiuraDownloadFileChainHandler", "step5_readChunk length=" + data.length);

            buffer.write(data);

            // request next chunk
            offset += data.length;
            requestNextChunk();
        } catch (IOException e) {
            Log.e("MiuraDownloadFileChainHandler", "Can't read chunk", e);
            notifyError(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    void finalizeFile() {
        Log.t("MiuraDownloadFileChainHandler", "step6_finalizeFile=" + file.getFilename());
        file.setPayload(buffer.toByteArray());

        if (listener != null) {
            listener.onChainCompleted(this);
        }
    }

}
