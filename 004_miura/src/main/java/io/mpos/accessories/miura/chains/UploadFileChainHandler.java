/*
 * Uploads a file to the accessory in chunks. The constructor opens the source: a cached copy found
 * by CacheHelper, Base64-decoded while it is read, or else the file's in-memory payload. start
 * selects the file by name, and the select-file response triggers the first chunk. Each
 * stream-binary response then triggers the next chunk until the source is exhausted, after which a
 * final zero-length stream command is sent. The response to that final command is checked against
 * the expected MD5 and completes or fails the chain. offset and finished carry progress between
 * these callbacks.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.accessories.miura.messages.command.ReadTagsCommand;
import io.mpos.accessories.miura.messages.command.SelectAppCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseEmpty;
import io.mpos.accessories.miura.messages.response.MiuraResponseSelectFile;
import io.mpos.accessories.miura.messages.response.MiuraResponseStreamBinary;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.BASE64DecoderStream;
import io.mpos.shared.helper.CacheHelper;
import io.mpos.shared.helper.Log;
import io.mpos.specs.helper.ByteHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class UploadFileChainHandler extends AbstractMiuraChainHandler {

	AccessoryFile file;
	InputStream stream;
	File cachedFile;

	/**
	 * Counts decoded bytes already sent; it is the start position given to each stream command.
	 */
	int offset = 0;
	/**
	 * Used only in log output here; for a cached file it is the Base64 file length, which is
	 * larger than the decoded bytes actually sent.
	 */
	long totalLength = 0;
	/**
	 * Set once read returns -1; checkMd5 uses it to tell the final response from intermediate
	 * ones.
	 */
	boolean finished = false;

	/**
	 * Caps each chunk at 131072 bytes; a read may return fewer.
	 */
	byte[] buffer = new byte[128 * 1024];

	public UploadFileChainHandler(MiuraPaymentAccessory accessory,
			ChainCompletionListener listener,
			AccessoryFile file) {
		super(accessory, listener);
		this.file = file;

		// initialize file stream
		cachedFile = CacheHelper.getInstance().getLocation(
				this.file.getFilename());
		Log.t("UploadFileChainHandler",
				"file is cached: " + this.file.getFilename() + " location="
						+ cachedFile);

		// If the cached file cannot be opened, stream stays null and the error is reported from
		// the constructor, before start is ever called.
		if (cachedFile != null) {
			try {
				stream = new BASE64DecoderStream(new BufferedInputStream(new FileInputStream(
						cachedFile)), true);
				totalLength = cachedFile.length();
			} catch (FileNotFoundException e) {
				Log.e("UploadFileChainHandler",
						"cached file isn't accessible", e);
				if (listener != null) {
					listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "cached file isn't accessible"));
				}
			}
		} else {
			stream = new ByteArrayInputStream(this.file.getPayload());
			totalLength = this.file.getPayload().length;
		}
	}

	@Override
	public Class[] getResponseClasses() {
		return new Class[] { MiuraResponseSelectFile.class,
				MiuraResponseStreamBinary.class,
				MiuraResponseEmpty.class };
	}

	@Override
	public void processResponse(MiuraResponse response) {
		Log.t("UploadFileChainHandler", "handling: " + response);

		boolean isExpected = false;
		// Only the three types from getResponseClasses count as expected. An unacknowledged
		// response of any other type is not reported here and falls through the branches below
		// unhandled.
		if(response instanceof MiuraResponseSelectFile || response instanceof MiuraResponseStreamBinary || response instanceof MiuraResponseEmpty) {
			isExpected = true;
		}
		
		if (!isAcknowledged(response) && isExpected) {
			notifyError(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
			return;
		}

		// file selected: start streaming
		if (response instanceof MiuraResponseSelectFile) {
			streamNextChunk();
		} 
		// chunk streamed: check the reported md5
		else if (response instanceof MiuraResponseStreamBinary) {
			MiuraResponseStreamBinary msg = (MiuraResponseStreamBinary) response;
			String actualMD5 = ByteHelper.toHexShortString(msg
					.getData());
			checkMd5(actualMD5);

		}
		else if(response instanceof MiuraResponseEmpty) {
			//nothing to do here with the empty response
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
		Log.t("UploadFileChainHandler", "step2_selectFile: "
				+ this.file.getFilename());

		SelectAppCommand cmd = new SelectAppCommand(this.file.getFilename(), false);
		accessory.sendData(cmd.toMessage().serialize());
	}

	void streamNextChunk() {
		Log.d("UploadFileChainHandler", "streamFileInChunks");

		try {

			int bytesCopied = stream.read(buffer);

			Log.t("UploadFileChainHandler",
					"streaming chunk: offset=" + offset
							+ " bytesRead=" + bytesCopied
							+ " totalLength=" + totalLength
							+ " available="
							+ stream.available());

			// Example: a 300000-byte payload is sent as chunks of 131072, 131072 and 37856 bytes;
			// the next read returns -1 with offset 300000, and ReadTagsCommand(300000, 0, 1000,
			// true) ends the stream.
			if (bytesCopied == -1) {
				finished = true;
				
				//no more data: send the final stream command
				ReadTagsCommand tagsCommand = new ReadTagsCommand(offset, 0, 1000, true);
				accessory.sendData(tagsCommand.toMessage().serialize());
				return;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Only bytesCopied bytes are copied, so a short final chunk carries no leftover bytes
			// from an earlier, larger read.
			baos.write(buffer, 0, bytesCopied);
			
			//send the stream command for this chunk, followed by the chunk itself
			ReadTagsCommand tagsCommand = new ReadTagsCommand(offset, bytesCopied, 1000, false);
			accessory.sendData(tagsCommand.toMessage().serialize());
			
			accessory.sendData(baos.toByteArray());

			baos.close();

			// Advanced only after both writes, so the next command starts where this chunk ended.
			offset += bytesCopied;

		} catch (Exception e) {
			if (listener != null) {
				Log.e("UploadFileChainHandler",
						"Can't send file to accessory", e);
				listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, e.getLocalizedMessage()));
			}
		}
	}

	void checkMd5(String md5) {
		Log.t("UploadFileChainHandler", "step5_checkFileMD5 file="
				+ this.file.getMD5() + ", " + "response=" + md5 + " done=" + finished);

		// MD5 values in intermediate responses are not compared; each such response just triggers
		// the next chunk.
		if (!finished) {
			streamNextChunk();
			return;
		}

		// clean up
		if (cachedFile != null) {
			Log.t("UploadFileChainHandler",
					"deleting cached file: " + cachedFile);
			// The cached copy is deleted once the final response arrives, whether or not the MD5
			// then matches.
			cachedFile.delete();
		}

		// check content
		if (!(this.file.getMD5() == null || this.file.getMD5().equals(md5))) {
			Log.e("UploadFileChainHandler", "MD5 mismatch on uploaded file. "
					+ "Expected: " + this.file.getMD5() + ", was: " + md5);
			if (listener != null) {
				listener.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
			}
			return;
		}

		if (listener != null) {
			Log.t("UploadFileChainHandler",
					"inform listener success: " + this.file.getFilename());
			listener.onChainCompleted(this);
		}
	}
}
