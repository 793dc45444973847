/*
 * Uploads an AccessoryFile to the reader in chunks while showing progress on its display, then
 * compares the reader's MD5 of the result with the expected one. The bytes come from a
 * base64-decoded cached copy when CacheHelper has a location for the filename, and otherwise from
 * the file's in-memory payload. sendRequest selects the file. The select reply, and any data-less
 * stream reply not preceded by a display, triggers a progress display; a data-less stream reply
 * after a display sends the next chunk. Once input runs out an end command is sent, and a stream
 * reply carrying data finishes the upload with the MD5 check.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.MiuraUtils;
import io.mpos.accessories.miura.ProgressBar;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseEmpty;
import io.mpos.accessories.miura.messages.response.MiuraResponseSelectFile;
import io.mpos.accessories.miura.messages.response.MiuraResponseStreamBinary;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.BASE64DecoderStream;
import io.mpos.shared.helper.CacheHelper;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.specs.helper.ByteHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class MiuraUploadFileChainHandler extends MiuraResponseHandler {

    private AccessoryFile file;
    private ProgressBar textProvider;
    private InputStream inputStream;
    /**
     * Bytes already sent; each chunk command carries this value, and it then grows by the bytes
     * read.
     */
    private int offset = 0;
    /**
     * For a cached file this is the size of the base64 text on disk, which is larger than the
     * decoded bytes actually streamed.
     */
    private long totalLength = 0;
    private String[] lines;
    private boolean done = false;
    private byte[] buffer;
    private File cachedFile;
    /**
     * True from a progress display until the next data-less stream reply. That reply then sends a
     * chunk instead of another display, so displays and chunks alternate.
     */
    private boolean chunkRequested;

    public MiuraUploadFileChainHandler(final MiuraPaymentAccessory accessory, final String[] lines, final ProgressBar textProvider, final CompletionListener listener, final AccessoryFile file) {
        super(accessory, listener);
        this.file = file;
        this.textProvider = textProvider;
        this.lines = lines;
        // Each chunk is at most 128 * 1024 = 131072 bytes, one buffer fill.
        buffer = new byte[128 * 1024];

        cachedFile = CacheHelper.getInstance().getLocation(this.file.getFilename());

        final String cacheLog = "file is cached: " + this.file.getFilename() + " location=" + this.cachedFile;
        if(cachedFile != null) {
            // If the cached file cannot be opened, the error goes to the listener during
            // construction and no input stream is set.
            try {
                inputStream = new BASE64DecoderStream(new BufferedInputStream(new FileInputStream(cachedFile)), true);
                totalLength = cachedFile.length();
            } catch (FileNotFoundException e) {
                Log.e("UploadFileChainHandler", "cached file isn't accessible", e);
                if (this.listener != null) {
                    this.listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "cached file isn't accessible"));
                }
                return;
            }
        } else {
            inputStream = new ByteArrayInputStream(this.file.getPayload());
            totalLength = this.file.getPayload().length;
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseSelectFile.class, MiuraResponseStreamBinary.class, MiuraResponseEmpty.class};
    }

    @Override
    public final void handleResponse(MiuraResponse response) {
        final String text = "handling: " + response;
        // All three registered reply types count as severe, so any unsuccessful reply of those
        // types aborts the upload with ACCESSORY_ERROR.
        boolean severeError = response instanceof MiuraResponseSelectFile
                || response instanceof MiuraResponseStreamBinary
                || response instanceof MiuraResponseEmpty;
        if (!isSuccessful(response) && severeError) {
            onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            return;
        }
        if(response instanceof MiuraResponseSelectFile) {
            // Step 2 finished - Select File
            displayLines();
        } else if (response instanceof MiuraResponseStreamBinary) {
            // A stream reply without data drives the chunk loop, while one with data carries the
            // reader's MD5 and ends the upload.
            if (((MiuraResponseStreamBinary) response).getData() == null) {
                if (!chunkRequested) {
                    displayLines();
                } else {
                    // Progress was displayed, the next chunk is sent
                    chunkRequested = false;
                    try {
                        int bytesRead = inputStream.read(buffer);
                        final String text2 = "streaming chunk: offset=" + offset + " bytesRead=" + bytesRead +
                                " totalLength=" + totalLength + " available=" + inputStream.available();
                        // For an in-memory 300000-byte payload, chunks of 131072, 131072 and 37856
                        // bytes go out at offsets 0, 131072 and 262144. The next read returns -1,
                        // and the end command is sent with offset 300000, length 0 and true.
                        if (bytesRead == -1) {
                            done = true;
                            final MiuraCommand streamBinaryReply = new VipaTemplateCommand(offset, 0, 2550, true);
                            final MiuraIsoPacket streamBinaryReplyPacket = streamBinaryReply.toPacket();
                            accessory.sendData(streamBinaryReplyPacket.serialize());
                        } else {
                            final ByteArrayOutputStream chunk = new ByteArrayOutputStream();
                            chunk.write(buffer, 0, bytesRead);
                            final MiuraCommand streamBinaryReply = new VipaTemplateCommand(offset, bytesRead, 2550, false);
                            final MiuraIsoPacket streamBinaryReplyPacket = streamBinaryReply.toPacket();
                            // The command packet goes first and the chunk follows as raw bytes;
                            // offset and progress advance only after both sends.
                            accessory.sendData(streamBinaryReplyPacket.serialize());
                            accessory.sendData(chunk.toByteArray());
                            chunk.close();
                            offset += bytesRead;
                            textProvider.addProgress(bytesRead);
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            Log.e("UploadFileChainHandler", "Can't send file to accessory", e);
                            listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, e.getLocalizedMessage()));
                        }
                    }
                }
            } else {
                // Step 4 finished - check md5 of file
                String responseMd5 = ByteHelper.toHexShortString(((MiuraResponseStreamBinary) response).getData());
                final String text4 = "step4_checkFileMD5 file=" + file.getMD5() + ", response=" + responseMd5 + " done=" + done;

                // The cached copy is deleted before the MD5 check, so it is removed on a mismatch
                // as well.
                if (cachedFile != null) {
                    final String log = "deleting cached file: " + cachedFile;
                    cachedFile.delete();
                }

                // A null expected MD5 skips the check; otherwise the hex text from
                // toHexShortString must match it exactly, including case.
                if (file.getMD5() != null && !file.getMD5().equals(responseMd5)) {
                    Log.e("UploadFileChainHandler", "MD5 mismatch on uploaded file. Expected: " + file.getMD5() + ", was: " + responseMd5);
                    if (listener != null) {
                        listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                    }
                    return;
                }

                if (listener != null) {
                    final String log = "inform listener success: " + file.getFilename();
                    listener.onCompleted(this);
                }

            }
        }

    }

    @Override
    public final void sendRequest() {
        // step 2 - sending select file command
        final String log = "step2_selectFile: " + file.getFilename();
        // Selecting the file by name starts the upload, and the MiuraResponseSelectFile reply
        // brings the first progress display.
        MiuraCommand command = new WriteTextCommand(file.getFilename(), false);
        MiuraIsoPacket packet = command.toPacket();
        accessory.sendData(packet.serialize());
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    /**
     * Writes the progress bar and percentage into lines[2] and lines[3], so the array needs at
     * least four entries. The centered array replaces the field and is reused on the next call.
     */
    private void displayLines() {
        int lineWidth = accessory.getDisplayModule().getLineWidth();
        lines[2] = textProvider.render();
        lines[3] = textProvider.getPercentText();
        lines = LocalizationServer.centerArrayLines(lines, lineWidth);
        boolean utf8Supported = accessory.supportsUTF8();
        if (utf8Supported) {
            MiuraUtils.replaceSymbols(lines);
        }

        final MiuraDisplayTextCommand command = new MiuraDisplayTextCommand(lines, false);
        command.setUtf8(utf8Supported);
        // Set before sending, so the reply to this display is taken as the cue for the next chunk.
        chunkRequested = true;
        accessory.sendData(command.toPacket().serialize());
    }
}
