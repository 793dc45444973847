/*
 * Uploads a series of files to the accessory, one after another, and tracks progress. Callers add
 * files first, with optional MD5 digests, and each addition grows a running byte total. start
 * hands that total to the progress bar and queues an upload chain handler for the first file. Each
 * success callback removes the finished handler and queues the next one until the last success is
 * reported to the listener. The first error removes its handler, reports failure, and ends the
 * series. currentIndex and the file list are the state shared between these steps.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.chain.UploadFileChainHandler;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.CacheHelper;
import io.mpos.shared.helper.Log;
import io.mpos.specs.helper.ByteHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SoftwareUpdateHandler implements ResultListener {
    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;
    
    private int currentIndex;
    /**
     * Upload order is insertion order; currentIndex points at the file whose upload is in
     * progress.
     */
    private List<AccessoryFile> files = Collections.synchronizedList(new ArrayList<AccessoryFile>());

    private String[] strings;
    private ProgressBar progressBar;

    /**
     * Sum of all file sizes, given to the progress bar in start; files added after start do not
     * change the total.
     */
    private int totalSize = 0;
    private final CacheHelper cacheHelper;

    public SoftwareUpdateHandler(MiuraPaymentAccessory miuraPaymentAccessory, String[] strings, SuccessFailureListener listener) {
        this.accessory = miuraPaymentAccessory;
        this.listener = listener;
        this.strings = strings;
        this.progressBar = new ProgressBar(miuraPaymentAccessory.getDisplayModule().getLineWidth());
        this.cacheHelper = CacheHelper.getInstance();
    }

    /**
     * A null content adds nothing and reports nothing. Text is encoded as UTF-8 bytes before
     * registering.
     */
    public final void addFile(String targetFilename, String content, boolean addMD5) {
        if(content == null) {
            return;
        }

        String encoding = "UTF-8";
        try {
            byte[] bytes = content.getBytes(encoding);
            this.registerFile(new AccessoryFile(targetFilename, bytes), addMD5);

        } catch (UnsupportedEncodingException e) {
            Log.e("AccessoryFileUploader", "can't add file: " + targetFilename, e);
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    /**
     * Files added this way always get an MD5 digest when they have a non-empty payload.
     */
    public final void addFile(AccessoryFile filePath) {
        this.registerFile(filePath,true);
    }

    private void registerFile(AccessoryFile file, boolean addMD5) {
        try {
            if (addMD5) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // An empty or absent payload gets no digest, even when one is asked for.
                if (file.getPayload() != null && file.getPayload().length > 0) {
                    String md5 = ByteHelper.toHexShortString(digest.digest(file.getPayload()));
                    file.setMD5(md5);
                }
            }

            // A file with no payload is sized from its cache entry. For example, a 100-byte
            // payload plus a cached file estimated at 250 gives a total of 350.
            if(file.getPayload() == null) {
                File cacheFile = cacheHelper.getLocation(file.getFilename());
                if(cacheFile != null) {
                    long l = MiuraUtils.estimateEncodedSize(cacheFile);
                    totalSize += l;
                } else {
                    Log.e("MiuraAccessoryFileUploader", "file does not exist in cache:" + file.getFilename());
                    listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                }
            } else {
                totalSize += file.getPayload().length;
            }
            files.add(file);
        } catch (Exception ex) {
            Log.e("MiuraAccessoryFileUploader", "can't add file: " + file.getFilename(), ex);
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    /**
     * Must be called after all files are added, because the progress total is set here from the
     * current sum.
     */
    public final void start() {
        progressBar.setTotal(totalSize);
        uploadNextFile();
    }

    private void uploadNextFile() {
        AccessoryFile accessoryFile = files.get(currentIndex);
        // The handler gets this object as its result listener, so its outcome returns through
        // onSuccess or onError.
        UploadFileChainHandler uploadFileChainHandler = new UploadFileChainHandler(accessory, strings, progressBar, this, accessoryFile);
        accessory.addAndSetupChainHandler(uploadFileChainHandler);
    }

    @Override
    public final void onSuccess(AbstractMiuraHandler requestedHandler) {
        AccessoryFile accessoryFile = files.get(currentIndex);
        String message = "Uploading file was successful " + accessoryFile.getFilename();
        accessory.removeChainHandler(requestedHandler);

        // Advances before the bounds check, so after the last file the index equals the list size
        // and the listener is told once.
        currentIndex++;
        if (currentIndex >= files.size()) {
            listener.onSuccess(null);
        } else {
            uploadNextFile();
        }
    }

    @Override
    public final void onError(AbstractMiuraHandler requestedHandler, MposError error) {
        AccessoryFile accessoryFile = files.get(currentIndex);
        String message = "Uploading file failed " + accessoryFile.getFilename();
        accessory.removeChainHandler(requestedHandler);
        // No further files are queued after an error; the remaining ones are never uploaded.
        listener.onFailure(error);
    }
}
