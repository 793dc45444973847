package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ChainInteraction;
import io.mpos.accessories.miura.messages.commands.RecordCommand;
import io.mpos.accessories.miura.messages.commands.RecordOperation;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseSystemLog;
import io.mpos.shared.errors.DefaultMposError;

public final class MiuraSystemLogChainHandler extends MiuraAccessoryChainHandlerBase {
   private final RecordOperation operation;

   public MiuraSystemLogChainHandler(MiuraPaymentAccessory accessory, RecordOperation operation, ChainInteraction interaction) {
      super(accessory, interaction);
      this.operation = operation;
   }

   @Override
   public final Class[] getExpectedResponses() {
      return new Class[]{MiuraResponseSystemLog.class};
   }

   @Override
   public final void handleResponse(MiuraResponse response) {
      if(response instanceof MiuraResponseSystemLog) {
         if(!this.isSuccess(response)) {
            this.fail();
         } else {
            MiuraSystemLogChainHandler handler = this;
            if(this.interaction != null) {
               handler.interaction.onHandlerSuccess(handler);
            }

         }
      }
   }

   @Override
   public final void sendCommand() {
      MiuraSystemLogChainHandler handler = this;
      RecordCommand command = new RecordCommand(handler.operation);
      handler.accessory.sendData(command.build().serialize());
   }

   @Override
   protected final void handleError(DefaultMposError error) {
      if(this.interaction != null) {
         this.interaction.onHandlerFailure(this, error);
      }

   }

   @Override
   public final String toString() {
      return "MiuraSystemLogChainHandler{action=" + this.operation + '}';
   }
}
