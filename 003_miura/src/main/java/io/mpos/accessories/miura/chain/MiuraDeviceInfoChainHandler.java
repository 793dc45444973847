package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.callbacks.MiuraDeviceInfoCallback;
import io.mpos.accessories.miura.messages.command.MiuraResetCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.shared.errors.DefaultMposError;

import java.util.HashMap;

public final class MiuraDeviceInfoChainHandler extends MiuraAccessoryChainHandlerBase {
   private MiuraDeviceInfoCallback callback;

   public MiuraDeviceInfoChainHandler(MiuraPaymentAccessory accessory, MiuraDeviceInfoCallback callback) {
      super(accessory, null);
      this.callback = callback;
   }

   @Override
   public final Class[] getExpectedResponses() {
      return new Class[]{MiuraResponseReset.class};
   }

   @Override
   public final void handleResponse(MiuraResponse response) {
      if(response instanceof MiuraResponseReset) {
         if(!this.isSuccess(response)) {
            this.fail();
         } else {
            MiuraResponseReset reset = (MiuraResponseReset)response;
            String deviceType = "TEST";
            if(reset.getDeviceMode() == 0) {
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
               handler.callback.onDeviceInfo(handler, deviceInfo);
            }

         }
      }
   }

   @Override
   public final void sendCommand() {
      MiuraDeviceInfoChainHandler handler = this;
      MiuraResetCommand command = new MiuraResetCommand(false);
      handler.accessory.sendData(command.build().serialize());
   }

   @Override
   protected final void handleError(DefaultMposError error) {
      if(this.callback != null) {
         this.callback.onDeviceInfoError(this, error);
      }

   }
}
