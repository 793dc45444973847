/*
 * Sets the accessory's clock to the host's current time. start sends a date-time command built
 * from the time at that moment. The handler succeeds on an OK system-clock response and calls
 * failWithAccessoryError on a non-OK one. Errors passed to onError reach the listener's onError
 * when a listener exists.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.commands.SetDateTimeCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseSystemClock;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Date;

public final class MiuraSystemClockChainHandler extends AbstractMiuraHandler {
   public MiuraSystemClockChainHandler(MiuraPaymentAccessory accessory, ResultListener interaction) {
      super(accessory, interaction);
   }

   @Override
   public final Class[] getResponseClasses() {
      return new Class[]{MiuraResponseSystemClock.class};
   }

   @Override
   public final void processResponse(MiuraResponse response) {
      // Responses of other types fall through without any effect on the listener.
      if(response instanceof MiuraResponseSystemClock) {
         if(!isOkResponse(response)) {
            this.failWithAccessoryError();
         } else {
            MiuraSystemClockChainHandler handler = this;
            if(this.listener != null) {
               handler.listener.onSuccess(handler);
            }

         }
      }
   }

   @Override
   public final void start() {
      MiuraSystemClockChainHandler handler = this;
      // The time is captured when start runs, so any delay before the frame goes out is not
      // compensated.
      SetDateTimeCommand command = new SetDateTimeCommand(new Date());
      handler.accessory.sendData(command.toFrame().serialize());
   }

   @Override
   protected final void onError(DefaultMposError error) {
      if(this.listener != null) {
         this.listener.onError(this, error);
      }

   }
}
