package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ChainInteraction;
import io.mpos.accessories.miura.messages.command.MiuraResetCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraResetChainHandler extends MiuraAccessoryChainHandlerBase {

   public MiuraResetChainHandler(MiuraPaymentAccessory accessory, ChainInteraction interaction) {
      super(accessory, interaction);
   }

   @Override
   public final void sendCommand() {
      MiuraResetCommand command = new MiuraResetCommand(true);
      this.accessory.sendData(command.build().serialize());
   }

   @Override
   public final Class[] getExpectedResponses() {
      return new Class[]{MiuraResponseReset.class, MiuraUnsolicitedDeviceStatusChanged.class};
   }

   @Override
   public final void handleResponse(MiuraResponse response) {
      new StringBuilder("got message: ").append(response);
      if(response instanceof MiuraUnsolicitedDeviceStatusChanged) {
         MiuraUnsolicitedDeviceStatusChanged statusChanged = (MiuraUnsolicitedDeviceStatusChanged)response;
         new StringBuilder("message status=").append(ByteHelper.toHexString(response.getSWCode())).append(" status code=").append(statusChanged.getStatusCode());
         if(!this.isSuccess(response)) {
            this.fail();
         } else if(statusChanged.getStatusCode() == 11 || statusChanged.getStatusCode() == 12 || statusChanged.getStatusCode() == 10) {
            if(this.interaction != null) {
               this.interaction.onHandlerSuccess(this);
            }
         } else {
            this.fail();
         }

      }
   }

   @Override
   protected final void handleError(DefaultMposError error) {
      if(this.interaction != null) {
         this.interaction.onHandlerFailure(this, error);
      }

   }

   @Override
   public final void complete() {
      if(this.interaction != null) {
         this.interaction.onHandlerSuccess(this);
      }

   }
}
