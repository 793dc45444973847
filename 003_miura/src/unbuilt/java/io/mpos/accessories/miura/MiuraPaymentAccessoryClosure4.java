/*
 * Bridges the idle-screen display callback to a success/failure listener: success becomes
 * onSuccess(null), and failure passes the accessory's error on unchanged. Both callbacks use the
 * listener without a null check, so it must be non-null.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

final class MiuraPaymentAccessoryClosure4 implements DisplayIdleScreenListener {
   private SuccessFailureListener listener;
   private MiuraPaymentAccessory accessory;

   MiuraPaymentAccessoryClosure4(MiuraPaymentAccessory accessory, SuccessFailureListener listener) {
      this.accessory = accessory;
      this.listener = listener;
   }

   @Override
   public final void success(Accessory source) {
      this.listener.onSuccess(null);
   }

   @Override
   public final void failure(Accessory source, MposError error) {
      this.listener.onFailure(error);
   }
}
