package io.mpos.accessories.miura;

import io.mpos.accessories.miura.obfuscated.CompletionListener;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.miura.obfuscated.MiuraUploadFileChainHandler;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.CacheHelper;
import io.mpos.shared.util.MultiBuffer;
import io.mpos.specs.helper.ByteHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MiuraFileUploader implements CompletionListener {
    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;
    
    private int currentIndex;
    private List<AccessoryFile> files = Collections.synchronizedList(new ArrayList<AccessoryFile>());

    private String[] strings;
    private ProgressBar progressBar;

    private int totalSize = 0;
    private final CacheHelper cacheHelper;

    public MiuraFileUploader(MiuraPaymentAccessory miuraPaymentAccessory, String[] strings, SuccessFailureListener listener) {
        this(miuraPaymentAccessory, strings, listener, CacheHelper.getInstance());
    }

    private MiuraFileUploader(MiuraPaymentAccessory miuraPaymentAccessory, String[] strings, SuccessFailureListener listener, CacheHelper cacheHelper) {
        this.accessory = miuraPaymentAccessory;
        this.listener = listener;
        this.strings = strings;
        this.progressBar = new ProgressBar(miuraPaymentAccessory.getDisplayModule().getLineWidth());
        this.cacheHelper = cacheHelper;
    }

    public final void addTextFile(String targetFilename, String content, boolean isCacheFile) {
        if(content == null) {
            return;
        }

        String encoding = "UTF-8";
        byte[] bytes = null;
        try {
            bytes = content.getBytes(encoding);

            addBytesFile(targetFilename, bytes, isCacheFile);

        } catch (UnsupportedEncodingException e) {
            Log.e("AccessoryFileUploader", "can't add file: " + targetFilename, e);
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    public final void addBytesFile(String createAbsoluteFilename, byte[] bytes, boolean isCacheFile) {
        if(bytes == null) {
            return;
        }
        AccessoryFile file;

        try {
            file = new AccessoryFile(createAbsoluteFilename, MultiBuffer.wrap(bytes));
            this.registerFile(file, isCacheFile);
        } catch (Exception e) {
            Log.e("AccessoryFileUploader", "can't add file: " + createAbsoluteFilename, e);
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    public final void addFile(AccessoryFile filePath) {
        this.registerFile(filePath,true);
    }

    private void registerFile(AccessoryFile file, boolean registerNonCacheFiles) {
        try {
            if (registerNonCacheFiles) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                if (file.getPayload() != null && file.getPayload() .getSize() > 0) {
                    String md5 = ByteHelper.toHexShortString(file.getPayload().digest(digest));
                    file.setMD5(md5);
                }
            }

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
                totalSize += file.getPayload().getSize();
            }
            files.add(file);
        } catch (Exception ex) {
            Log.e("MiuraAccessoryFileUploader", "can't add file: " + file.getFilename(), ex);
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    public final void startUpload() {
        progressBar.setTotal(totalSize);
        uploadNextFile();
    }

    private void uploadNextFile() {
        AccessoryFile accessoryFile = files.get(currentIndex);
        MiuraUploadFileChainHandler uploadFileChainHandler = new MiuraUploadFileChainHandler(accessory, strings, progressBar, this, accessoryFile);
        accessory.addAndSetupChainHandler(uploadFileChainHandler);
    }

    @Override
    public final void onCompleted(MiuraResponseHandler requestedHandler) {
        AccessoryFile accessoryFile = files.get(currentIndex);
        String message = "Uploading file was successful " + accessoryFile.getFilename();
        accessory.removeChainHandler(requestedHandler);

        currentIndex++;
        if (currentIndex >= files.size()) {
            listener.onSuccess(null);
        } else {
            uploadNextFile();
        }
    }

    @Override
    public final void onError(MiuraResponseHandler requestedHandler, MposError error) {
        AccessoryFile accessoryFile = files.get(currentIndex);
        String message = "Uploading file failed " + accessoryFile.getFilename();
        accessory.removeChainHandler(requestedHandler);
        listener.onFailure(error);
    }
}
