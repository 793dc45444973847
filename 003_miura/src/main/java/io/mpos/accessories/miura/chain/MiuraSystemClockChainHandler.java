package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ChainInteraction;
import io.mpos.accessories.miura.messages.command.MiuraSetClockCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseSystemClock;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Date;

public final class MiuraSystemClockChainHandler extends MiuraAccessoryChainHandlerBase {
   public MiuraSystemClockChainHandler(MiuraPaymentAccessory accessory, ChainInteraction interaction) {
      super(accessory, interaction);
   }

   @Override
   public final Class[] getExpectedResponses() {
      return new Class[]{MiuraResponseSystemClock.class};
   }

   @Override
   public final void handleResponse(MiuraResponse response) {
      if(response instanceof MiuraResponseSystemClock) {
         if(!this.isSuccess(response)) {
            this.fail();
         } else {
            MiuraSystemClockChainHandler handler = this;
            if(this.interaction != null) {
               handler.interaction.onHandlerSuccess(handler);
            }

         }
      }
   }

   @Override
   public final void sendCommand() {
      MiuraSystemClockChainHandler handler = this;
      MiuraSetClockCommand command = new MiuraSetClockCommand(new Date());
      handler.accessory.sendData(command.build().serialize());
   }

   @Override
   protected final void handleError(DefaultMposError error) {
      if(this.interaction != null) {
         this.interaction.onHandlerFailure(this, error);
      }

   }
}
