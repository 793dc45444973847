/*
 * Sends a display-mode command with true and then waits for the accessory to report its device
 * status. Reset responses are registered too, but processResponse acts only on unsolicited
 * device-status-changed messages. It succeeds when the status word is OK and the status code is
 * 10, 11 or 12, and otherwise fails through failWithAccessoryError. complete lets a caller signal
 * success directly, without any device message.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.commands.SetDisplayModeCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraResetChainHandler extends AbstractMiuraHandler {

   public MiuraResetChainHandler(MiuraPaymentAccessory accessory, ResultListener interaction) {
      super(accessory, interaction);
   }

   @Override
   public final void start() {
      SetDisplayModeCommand command = new SetDisplayModeCommand(true);
      this.accessory.sendData(command.toFrame().serialize());
   }

   @Override
   public final Class[] getResponseClasses() {
      return new Class[]{MiuraResponseReset.class, MiuraUnsolicitedDeviceStatusChanged.class};
   }

   @Override
   public final void processResponse(MiuraResponse response) {
      new StringBuilder("got message: ").append(response);
      if(response instanceof MiuraUnsolicitedDeviceStatusChanged) {
         MiuraUnsolicitedDeviceStatusChanged statusChanged = (MiuraUnsolicitedDeviceStatusChanged)response;
         new StringBuilder("message status=").append(ByteHelper.toHexString(response.getSWCode())).append(" status code=").append(statusChanged.getStatusCode());
         // The status word is checked first, so a non-OK word fails the handler even when the
         // status code would otherwise be accepted.
         if(!isOkResponse(response)) {
            this.failWithAccessoryError();
         } else if(statusChanged.getStatusCode() == 11 || statusChanged.getStatusCode() == 12 || statusChanged.getStatusCode() == 10) {
            if(this.listener != null) {
               this.listener.onSuccess(this);
            }
         } else {
            this.failWithAccessoryError();
         }

      }
   }

   @Override
   protected final void onError(DefaultMposError error) {
      if(this.listener != null) {
         this.listener.onError(this, error);
      }

   }

   /**
    * Reports success without waiting for a status message; like the other callbacks, it does
    * nothing when no listener was given.
    */
   public final void complete() {
      if(this.listener != null) {
         this.listener.onSuccess(this);
      }

   }
}
