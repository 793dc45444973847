/*
 * Reads the reader's serial number and hardware model and reports them together to a
 * GenericOperationSuccessFailureListener. start sends a StatusCommand frame. processResponse takes
 * the MiuraResponseGetDeviceInfo reply, strips dashes from the serial and maps the hardware
 * version prefix to an AccessoryType. Both values are passed in one TwoValueHolder to
 * onOperationSuccess.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.commands.StatusCommand;
import io.mpos.accessories.miura.messages.response.ConnectionInterface;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetDeviceInfo;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.TwoValueHolder;

public final class GetDeviceInfoOperation extends AbstractMiuraHandler {

    private final GenericOperationSuccessFailureListener listener;

    public GetDeviceInfoOperation(MiuraPaymentAccessory accessory, GenericOperationSuccessFailureListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseGetDeviceInfo.class};
    }

    @Override
    public void processResponse(MiuraResponse message) {
        if (message instanceof MiuraResponseGetDeviceInfo) {
            if (!isOkResponse(message)) {
                failWithAccessoryError();
                return;
            }
            MiuraResponseGetDeviceInfo response = (MiuraResponseGetDeviceInfo) message;
            // A missing serial stays null and is passed on as null.
            String serialNumber = response.getValue(ConnectionInterface.SERIAL);

            // Normalize the serial number by removing the dashes.
            if (serialNumber != null) {
                serialNumber = serialNumber.replace("-", "");
            }

            AccessoryType accessoryType = AccessoryType.UNKNOWN;
            String hardwareVersion = response.getValue(ConnectionInterface.HARDWARE);
            // Only the start of the string is compared. A value beginning "M007" gives MIURA_M007
            // and one beginning "M006" gives MIURA_SHUTTLE, while any other value, or a missing
            // one, leaves UNKNOWN.
            if (hardwareVersion != null) {
                if (hardwareVersion.startsWith("M010")) {
                    accessoryType = AccessoryType.MIURA_M010;
                } else if (hardwareVersion.startsWith("M007")) {
                    accessoryType = AccessoryType.MIURA_M007;
                } else if (hardwareVersion.startsWith("M006")) {
                    accessoryType = AccessoryType.MIURA_SHUTTLE;
                }
            }

            // The first value is the dash-free serial and the second is the detected type. For
            // example, serial "12-345" with hardware "M010x" gives ("12345", MIURA_M010).
            TwoValueHolder<String, AccessoryType> holder = new TwoValueHolder<>(serialNumber, accessoryType);
            listener.onOperationSuccess(GetDeviceInfoOperation.this, holder);
        }
    }

    @Override
    public void start() {
        StatusCommand request = new StatusCommand();
        accessory.sendData(request.toFrame().serialize());
    }

    @Override
    protected void onError(DefaultMposError error) {
        // Failures go to onOperationFailure when a listener is set.
        if (listener != null) listener.onOperationFailure(GetDeviceInfoOperation.this, error);
    }
}
