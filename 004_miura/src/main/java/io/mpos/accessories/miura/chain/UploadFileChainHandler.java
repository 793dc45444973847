/*
 * Uploads an AccessoryFile to the Miura accessory while showing progress, then checks it by MD5.
 * The bytes come either from a cached file, which is Base64-decoded while it is read, or from the
 * file's in-memory payload. start() selects the file by name. Each select reply, or each stream
 * reply without data, redraws the progress screen, and the acknowledgement of that screen sends
 * the next chunk, so screen and data commands alternate. When the input is used up a final data
 * command is sent, and a stream reply carrying data is compared as the MD5.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.ProgressBar;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.DisplayTextCommand;
import io.mpos.accessories.miura.messages.commands.SendTextCommand;
import io.mpos.accessories.miura.messages.commands.TransactionDataCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseEmpty;
import io.mpos.accessories.miura.messages.response.MiuraResponseSelectFile;
import io.mpos.accessories.miura.messages.response.MiuraResponseStreamBinary;
import io.mpos.accessories.miura.prompts.FileDownloader;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.BASE64DecoderStream;
import io.mpos.shared.helper.CacheHelper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.specs.helper.ByteHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

final public class UploadFileChainHandler extends AbstractMiuraHandler {

    private AccessoryFile file;
    private InputStream inputStream;
    /**
     * Must hold at least four entries, because displayLines overwrites index 2 with the progress
     * bar and index 3 with the percent text.
     */
    private String[] lines;
    /**
     * Count of decoded bytes already sent; it is the write offset of the next data command.
     */
    private int offset = 0;
    /**
     * For a cached file this is the Base64-encoded size on disk, not the number of decoded bytes
     * that will be sent.
     */
    private long totalLength = 0;
    private boolean finished = false;
    /**
     * 128 * 1024 = 131072 bytes, the largest chunk one data command carries.
     */
    private byte[] buffer;
    /**
     * Null means the payload is sent from memory; when set, the file is deleted once the MD5 reply
     * arrives.
     */
    private File cachedFile = null;
    /**
     * Set just before a progress screen is sent, so the next stream reply without data is read as
     * that screen's acknowledgement and not as a data acknowledgement.
     */
    private boolean awaitingAck;
    private ProgressBar progressReporter;

    public UploadFileChainHandler(final MiuraPaymentAccessory accessory, final String[] lines, final ProgressBar progessReporter, final ResultListener listener, AccessoryFile file) {
        super(accessory, listener);
        this.file = file;
        this.progressReporter = progessReporter;
        this.lines = lines;
        buffer = new byte[128 * 1024];

        cachedFile = CacheHelper.getInstance().getLocation(this.file.getFilename());

        new StringBuilder("file is cached: ").append(this.file.getFilename()).append(" location=").append(cachedFile);

        // If the cached file cannot be opened, the error is reported to the listener from inside
        // the constructor.
        if (cachedFile != null) {
            try {
                inputStream  = new BASE64DecoderStream(
                        new BufferedInputStream(
                                new FileInputStream(cachedFile)
                        ), true);
                totalLength = cachedFile.length();
            } catch (FileNotFoundException e) {
                Log.e("UploadFileChainHandler", "cached file isn't accessible", e);
                if (this.listener != null) {
                    this.listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "cached file isn't accessible"));
                }
            }
        } else {
            inputStream = new ByteArrayInputStream(this.file.getPayload());
            totalLength = this.file.getPayload().length;
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[] {MiuraResponseSelectFile.class, MiuraResponseStreamBinary.class, MiuraResponseEmpty.class};
    }

    @Override
    public void processResponse(MiuraResponse response) {
        boolean deliveredDataToDisplay = false;

        new StringBuilder("handling: ").append(response);
        if (response instanceof MiuraResponseSelectFile) {
            deliveredDataToDisplay = true;
        } else if (response instanceof MiuraResponseStreamBinary) {
            deliveredDataToDisplay = true;
        } else if (response instanceof MiuraResponseEmpty) {
            deliveredDataToDisplay = true;
        }

        // All three subscribed reply types set the flag, so any non-OK reply among them ends the
        // upload with an accessory error.
        if (!isOkResponse(response) && deliveredDataToDisplay) {
            onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            return;
        }

        if (response instanceof MiuraResponseSelectFile) {
            displayLines();
        } else if (response instanceof MiuraResponseStreamBinary) {
            MiuraResponseStreamBinary streamResponse = (MiuraResponseStreamBinary) response;
            byte[] streamData = streamResponse.getData();
            // A stream reply without data either acknowledges the progress screen, which sends the
            // next chunk, or acknowledges a chunk, which redraws the screen.
            if (streamData == null) {
                if (awaitingAck) {
                    awaitingAck = false;
                    step3_writeChunk();
                } else {
                    displayLines();
                }
            } else {
                // A stream reply with data is taken as the accessory's checksum and turned into a
                // hex string before comparing.
                step4_checkFileMD5(ByteHelper.toHexShortString(streamData));
            }
        }

    }

    @Override
    public void start() {
        step2_selectFile();
    }

    @Override
    protected void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    /*
     * select the file on the accessory
     */
    private void step2_selectFile() {
        new StringBuilder("step2_selectFile: ").append(file.getFilename());
        // The reply arrives as a MiuraResponseSelectFile, which processResponse answers with the
        // first progress screen, not with data.
        SendTextCommand sendTextCommand = new SendTextCommand(file.getFilename(), false);
        CommandBlockFrame sendTextFrame = sendTextCommand.toFrame();
        accessory.sendData(sendTextFrame.serialize());
    }

    /*
     * send data to accessory
     */
    private void step3_writeChunk() {
        // Reads up to 131072 bytes. For a 300000-byte payload the chunks are 131072, 131072 and
        // 37856 at offsets 0, 131072 and 262144, and a final command follows at offset 300000 with
        // length 0 and the last-flag set.
        try {
            int bytesRead = inputStream.read(buffer);

            new StringBuilder("streaming chunk: offset=").append(offset)
                    .append(" bytesRead=").append(bytesRead)
                    .append(" totalLength=").append(totalLength)
                    .append(" available=").append(inputStream.available());

            if (bytesRead == -1) {
                finished = true;

                TransactionDataCommand transactionDataCommand = new TransactionDataCommand(offset, 0, 2550, true);
                CommandBlockFrame transactionFrame = transactionDataCommand.toFrame();

                accessory.sendData(transactionFrame.serialize());
            } else {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                outputStream.write(buffer, 0, bytesRead);

                TransactionDataCommand transactionDataCommand = new TransactionDataCommand(offset, bytesRead, 2550, false);
                CommandBlockFrame transactionFrame = transactionDataCommand.toFrame();

                // The header command with offset and length must go before the raw bytes it
                // announces.
                accessory.sendData(transactionFrame.serialize());
                accessory.sendData(outputStream.toByteArray());
                outputStream.close();
                offset += bytesRead;

                progressReporter.addProgress(bytesRead);
            }
        } catch (Exception e) {
            //something went wrong with streaming the file to the accessory.
            if (listener != null) {
                Log.e("UploadFileChainHandler", "Can't send file to accessory", e);
                listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, e.getLocalizedMessage()));
            }
        }
    }

    /*
     * compare the MD5 of the file we've written to the accessory, with the MD5 the accessory returns.
     * Notify the listener about the result.
     */
    private void step4_checkFileMD5(final String response) {
        new StringBuilder("step4_checkFileMD5 file=").append(file.getMD5()).append(", response=").append(response).append(" done=").append(finished);

        // The cached file is deleted whether or not the checksums match.
        if (cachedFile != null) {
            new StringBuilder("deleting cached file: ").append(cachedFile);
            cachedFile.delete();
        }

        // A null expected MD5 counts as success; otherwise the match is an exact string comparison
        // with the hex text from the reply.
        if (file.getMD5() == null || file.getMD5().equals(response)) {
            if (listener != null) {
                new StringBuilder("inform listener success: ").append(file.getFilename());
                listener.onSuccess(this);
            }
        } else {
            Log.e("UploadFileChainHandler", "MD5 mismatch on uploaded file. Expected: " + file.getMD5() + ", was: " + response);

            if (listener != null) {
                listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        }
    }

    /**
     * Refreshes the progress screen from the progress reporter, centred to the display's line
     * width, and uses symbol replacement and the UTF-8 flag when the accessory supports UTF-8.
     */
    private void displayLines() {
        final int width = accessory.getDisplayModule().getLineWidth();

        lines[2] = progressReporter.render();
        lines[3] = progressReporter.getPercentText();

        lines = LocalizationServer.centerArrayLines(lines, width);

        boolean supportsUTF8 = accessory.supportsUTF8();
        if (supportsUTF8) {
            FileDownloader.replaceSymbols(lines);
        }

        DisplayTextCommand displayTextCommand = new DisplayTextCommand(lines, false);
        displayTextCommand.setUtf8(supportsUTF8);
        // Must be set before sending, so the acknowledgement that comes back moves the upload on
        // to step3_writeChunk.
        awaitingAck = true;
        accessory.sendData(displayTextCommand.toFrame().serialize());
    }

}
