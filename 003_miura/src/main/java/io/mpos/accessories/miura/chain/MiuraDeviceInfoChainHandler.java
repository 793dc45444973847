/*
 * Asks the accessory for its identifying details and hands them to a map listener as one map.
 * start sends a display-mode command with false. The handler registers only for the reset
 * response, and reads from it the serial number, OS type, OS version and MPI version. A non-OK
 * response is routed to failWithAccessoryError instead of the callback.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.MapListener;
import io.mpos.accessories.miura.messages.commands.SetDisplayModeCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.shared.errors.DefaultMposError;

import java.util.HashMap;

public final class MiuraDeviceInfoChainHandler extends AbstractMiuraHandler {
   /**
    * The base class receives null as its second argument, so results and errors go only through
    * this field; when it is null as well, both are dropped.
    */
   private MapListener callback;

   public MiuraDeviceInfoChainHandler(MiuraPaymentAccessory accessory, MapListener callback) {
      super(accessory, null);
      this.callback = callback;
   }

   @Override
   public final Class[] getResponseClasses() {
      return new Class[]{MiuraResponseReset.class};
   }

   @Override
   public final void processResponse(MiuraResponse response) {
      if(response instanceof MiuraResponseReset) {
         if(!isOkResponse(response)) {
            this.failWithAccessoryError();
         } else {
            MiuraResponseReset reset = (MiuraResponseReset)response;
            // An OS type of 0 maps to "PROD"; any other value, for example 1, keeps the "TEST"
            // default.
            String deviceType = "TEST";
            if(reset.getOsType() == 0) {
               deviceType = "PROD";
            }

            HashMap info;
            (info = new HashMap()).put("serialNumber", reset.getSerialNumber());
            info.put("deviceType", deviceType);
            info.put("osVersion", reset.getOsVersion());
            info.put("mpiVersion", reset.getMpiVersion());
            MiuraDeviceInfoChainHandler handler = this;
            HashMap deviceInfo = info;
            if(this.callback != null) {
               handler.callback.onMapReceived(handler, deviceInfo);
            }

         }
      }
   }

   @Override
   public final void start() {
      MiuraDeviceInfoChainHandler handler = this;
      SetDisplayModeCommand command = new SetDisplayModeCommand(false);
      handler.accessory.sendData(command.toFrame().serialize());
   }

   @Override
   protected final void onError(DefaultMposError error) {
      if(this.callback != null) {
         this.callback.onFailure(this, error);
      }

   }
}
