/*
 * Sends SetFlagCommand(false) to the Miura accessory and turns the MiuraResponseReset answer into
 * a map of device details for a ConfigurationReadListener. The handler keeps its own listener
 * rather than using the base one. A successful answer is read into the map, and failures go
 * through notifyError, which onError forwards to that listener.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.shared.errors.DefaultMposError;

import java.util.HashMap;

public final class MiuraSystemInfoChainHandler extends MiuraResponseHandler {

    /**
     * This listener is held here, because the constructor passes only the accessory to the base
     * class.
     */
    private ConfigurationReadListener listener;

    public MiuraSystemInfoChainHandler(MiuraPaymentAccessory accessory, ConfigurationReadListener listener) {
        super(accessory);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseReset.class};
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseReset) {
            if (isSuccessful(response)) {
                MiuraResponseReset responseReset = (MiuraResponseReset) response;

                // OS type 0 gives "PROD", and any other value, e.g. 1, gives "TEST".
                String variant = "TEST";
                if (responseReset.getOsType() == 0) {
                    variant = "PROD";
                }

                // The fixed keys are serialNumber, deviceType, osVersion and mpiVersion, and the
                // values are taken from the response as given.
                HashMap<String, Object> data = new HashMap<>();
                data.put("serialNumber", responseReset.getSerialNumber());
                data.put("deviceType", variant);
                data.put("osVersion", responseReset.getOsVersion());
                data.put("mpiVersion", responseReset.getMpiVersion());
                // Without a listener the map is built and dropped.
                if (listener != null) {
                    listener.onConfigurationRead(this, data);
                }

            } else {
                // A failed reset answer produces no map.
                notifyError();
            }
        }
    }

    @Override
    public void sendRequest() {
        SetFlagCommand command = new SetFlagCommand(false);

        MiuraIsoPacket packet = command.toPacket();
        this.accessory.sendData(packet.serialize());
    }

    @Override
    protected void onError(DefaultMposError miuraError) {
        if (listener != null) {
            // Errors are forwarded only when a listener is set.
            listener.onError(this, miuraError);
        }
    }
}
