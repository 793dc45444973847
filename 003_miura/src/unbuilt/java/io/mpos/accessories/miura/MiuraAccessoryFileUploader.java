/*
 * Uploads a queue of files to the accessory one by one while a progress bar on the accessory's
 * display tracks the total. Each enqueue computes an MD5 if asked, adds the file's size to
 * totalSize and appends the file. The size is the payload length, or an estimate of the encoded
 * cache file for a file without a payload. start fixes the bar's total and uploads the first file
 * through a MiuraFileUploadChainHandler, which also receives the display lines and the bar.
 * onHandlerSuccess and onHandlerFailure unregister each handler and then continue, finish or stop.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.chain.MiuraAccessoryChainHandlerBase;
import io.mpos.accessories.miura.chain.MiuraFileUploadChainHandler;
import io.mpos.accessories.miura.callbacks.ChainInteraction;
import io.mpos.accessories.miura.progress.ProgressBar;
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

public final class MiuraAccessoryFileUploader implements ChainInteraction {
   private int currentIndex;
   private SuccessFailureListener listener;
   private int totalSize;

   /**
    * A null content is ignored; other text goes on as UTF-8 bytes.
    */
   public final void addTextFile(String filename, String content, boolean computeMd5) {
      if(content != null) {
         try {
            byte[] payload = content.getBytes("UTF-8");
            this.addBinaryFile(filename, payload, true);
         } catch (UnsupportedEncodingException exception) {
            Log.e("AccessoryFileUploader", "can\'t add file: " + filename, exception);
            this.listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
         }
      }
   }

   public final void addBinaryFile(String filename, byte[] payload, boolean computeMd5) {
      if(payload != null) {
         try {
            AccessoryFile file = new AccessoryFile(filename, payload);
            this.enqueueFile(file, computeMd5);
         } catch (Exception exception) {
            Log.e("AccessoryFileUploader", "can\'t add file: " + filename, exception);
            this.listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
         }
      }
   }

   /**
    * Recomputes the MD5 for a non-empty payload, overwriting one already set on the file.
    */
   public final void addFile(AccessoryFile file) {
      this.enqueueFile(file, true);
   }

   private void enqueueFile(AccessoryFile file, boolean computeMd5) {
      try {
         // Only a non-empty payload gets a digest; a file with a null or empty payload keeps
         // whatever MD5 it had.
         if(computeMd5) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            if(file.getPayload() != null && file.getPayload().length > 0) {
               byte[] hash = digest.digest(file.getPayload());
               String md5 = ByteHelper.toHexShortString(hash);
               file.setMD5(md5);
            }
         }

         // Files without payload are read from the cache; only their size is counted here.
         if(file.getPayload() == null) {
            File location;
            // A file without a payload must already be in the cache. If it is not, the listener
            // gets ACCESSORY_ERROR, yet the file is still appended below with nothing added to
            // totalSize.
            if((location = CacheHelper.getInstance().getLocation(file.getFilename())) != null) {
               long size = MiuraUtils.estimateEncodedSize(location);
               // The sum is done in long and cast back to int, so a total above Integer.MAX_VALUE
               // wraps around.
               this.totalSize = (int)((long)this.totalSize + size);
            } else {
               Log.e("MiuraAccessoryFileUploader", "file does not exist in cache:" + file.getFilename());
               this.listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
         } else {
            // Two in-memory files of 1000 and 250 bytes give a totalSize of 1250, which start
            // passes to the progress bar.
            this.totalSize += file.getPayload().length;
         }

         this.files.add(file);
      } catch (Exception exception) {
         Log.e("MiuraAccessoryFileUploader", "can\'t add file: " + file.getFilename(), exception);
         this.listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
      }
   }

   /**
    * Call this after all files are added: later additions raise totalSize but not the bar's total.
    * With no file queued, get(0) throws.
    */
   public final void start() {
      this.progressBar.setTotal(this.totalSize);
      this.uploadCurrent();
   }

   private void uploadCurrent() {
      MiuraFileUploadChainHandler handler = new MiuraFileUploadChainHandler(this.accessory, this.displayLines, this.progressBar, this, (AccessoryFile)this.files.get(this.currentIndex));
      this.accessory.addAndSetupChainHandler(handler);
   }

   @Override
   public final void onHandlerSuccess(MiuraAccessoryChainHandlerBase handler) {
      new StringBuilder("Uploading file was successful ").append(((AccessoryFile)this.files.get(this.currentIndex)).getFilename());
      this.accessory.removeChainHandler(handler);
      // The finished handler is removed before the next one is created, so at most one of this
      // uploader's handlers is registered at a time.
      ++this.currentIndex;
      if(this.currentIndex >= this.files.size()) {
         this.listener.onSuccess(null);
      } else {
         this.uploadCurrent();
      }
   }

   @Override
   public final void onHandlerFailure(MiuraAccessoryChainHandlerBase handler, MposError error) {
      new StringBuilder("Uploading file failed ").append(((AccessoryFile)this.files.get(this.currentIndex)).getFilename());
      this.accessory.removeChainHandler(handler);
      // The failed file's position is kept, and the rest of the queue is not uploaded.
      this.listener.onFailure(error);
   }

   private List files = Collections.synchronizedList(new ArrayList());
   private String[] displayLines;
   private MiuraPaymentAccessory accessory;
   private ProgressBar progressBar;

   public MiuraAccessoryFileUploader(MiuraPaymentAccessory accessory, String[] displayLines, SuccessFailureListener listener) {
      this.totalSize = 0;
      this.accessory = accessory;
      this.listener = listener;
      this.displayLines = displayLines;
      // The bar is sized to the display's line width, so the accessory must have a display module
      // when the uploader is built.
      this.progressBar = new ProgressBar(accessory.getDisplayModule().getLineWidth());
   }
}
