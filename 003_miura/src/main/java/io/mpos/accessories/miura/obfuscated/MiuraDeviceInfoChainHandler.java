/*
 * Queries the accessory for its device information and reports its serial number and hardware type
 * to a success/failure listener. sendRequest writes a get-config command. handleResponse ignores
 * other response types and sends failed ones to notifyError. Otherwise it builds a TwoValueHolder
 * of the serial number, with dashes removed, and an AccessoryType chosen from the prefix of the
 * hardware string.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.ConnectionInterface;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetDeviceInfo;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.TwoValueHolder;

public final class MiuraDeviceInfoChainHandler extends MiuraResponseHandler {


    private final GenericOperationSuccessFailureListener<MiuraResponseHandler, TwoValueHolder<String, AccessoryType>> listener;

    public MiuraDeviceInfoChainHandler(final MiuraPaymentAccessory accessory, final GenericOperationSuccessFailureListener<MiuraResponseHandler, TwoValueHolder<String, AccessoryType>> listener) {
        super(accessory);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseGetDeviceInfo.class};
    }

    @Override
    public void handleResponse(final MiuraResponse response) {
        if (!(response instanceof MiuraResponseGetDeviceInfo)) {
            return;
        }

        if (!isSuccessful(response)) {
            notifyError();
            return;
        }

        final MiuraResponseGetDeviceInfo miuraDeviceResponse = (MiuraResponseGetDeviceInfo) response;
        String serialNumber = miuraDeviceResponse.getValue(ConnectionInterface.SERIAL);
        if (serialNumber != null) {
            // Dashes are stripped, so "12-345-678" becomes "12345678"; a missing serial stays null
            // and is still reported.
            serialNumber = serialNumber.replace("-", "");
        }
        // Stays UNKNOWN when the hardware value is missing or starts with none of the prefixes
        // checked below.
        AccessoryType accessoryType = AccessoryType.UNKNOWN;

        String deviceType;
        if (((deviceType = miuraDeviceResponse.getValue(ConnectionInterface.HARDWARE)) != null)) {
            // Matching uses prefixes only, so "M007-ABC" gives MIURA_M007; the three prefixes
            // cannot overlap, so their order does not change the result.
            if (deviceType.startsWith("M010")) {
                accessoryType = AccessoryType.MIURA_M010;
            } else if (deviceType.startsWith("M007")) {
                accessoryType = AccessoryType.MIURA_M007;
            } else if (deviceType.startsWith("M006")) {
                accessoryType = AccessoryType.MIURA_SHUTTLE;
            }
        }

        final TwoValueHolder<String, AccessoryType> holder = new TwoValueHolder(serialNumber, accessoryType);
        // Success is reported even when the serial is null and the type is UNKNOWN.
        listener.onOperationSuccess(this, holder);
    }

    @Override
    public void sendRequest() {
        final MiuraCommand command = new MiuraGetConfigCommand();
        accessory.sendData(command.toPacket().serialize());
    }

    @Override
    protected void onError(final DefaultMposError mposError) {
        if (listener != null) {
            listener.onOperationFailure(this, mposError);
        }
    }
}
