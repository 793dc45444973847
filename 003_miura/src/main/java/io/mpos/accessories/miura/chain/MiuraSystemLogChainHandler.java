/*
 * Runs one record operation on the accessory, chosen at construction, and reports how it ended.
 * start wraps the operation in a record command and sends its serialized frame. The handler
 * listens only for system-log responses: an OK one means success, and any other status calls
 * failWithAccessoryError. toString includes the operation, so instances built for different
 * operations print differently.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.commands.RecordCommand;
import io.mpos.accessories.miura.messages.commands.RecordOperation;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseSystemLog;
import io.mpos.shared.errors.DefaultMposError;

public final class MiuraSystemLogChainHandler extends AbstractMiuraHandler {
   /**
    * Fixed for the handler's lifetime; used both to build the command in start and in toString.
    */
   private final RecordOperation operation;

   public MiuraSystemLogChainHandler(MiuraPaymentAccessory accessory, RecordOperation operation, ResultListener interaction) {
      super(accessory, interaction);
      this.operation = operation;
   }

   @Override
   public final Class[] getResponseClasses() {
      return new Class[]{MiuraResponseSystemLog.class};
   }

   @Override
   public final void processResponse(MiuraResponse response) {
      // Responses of any other type are ignored here and neither succeed nor fail the handler.
      if(response instanceof MiuraResponseSystemLog) {
         if(!isOkResponse(response)) {
            this.failWithAccessoryError();
         } else {
            MiuraSystemLogChainHandler handler = this;
            if(this.listener != null) {
               handler.listener.onSuccess(handler);
            }

         }
      }
   }

   @Override
   public final void start() {
      MiuraSystemLogChainHandler handler = this;
      RecordCommand command = new RecordCommand(handler.operation);
      handler.accessory.sendData(command.toFrame().serialize());
   }

   @Override
   protected final void onError(DefaultMposError error) {
      if(this.listener != null) {
         this.listener.onError(this, error);
      }

   }

   @Override
   public final String toString() {
      return "MiuraSystemLogChainHandler{action=" + this.operation + '}';
   }
}
