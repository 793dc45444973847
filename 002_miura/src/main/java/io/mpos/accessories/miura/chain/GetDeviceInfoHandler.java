/*
 * Reads the reader's serial number and hardware model. start() sends a GetSerialCommand frame, and
 * handleResponse extracts both values from the device-info response. It delivers them together
 * through onOperationSuccess as a TwoValueHolder holding the serial number and an AccessoryType.
 * Responses of other types are ignored, and responses that fail hasSwCode16 call fail().
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.GetSerialCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.ConnectionInterface;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetDeviceInfo;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.TwoValueHolder;

public class GetDeviceInfoHandler extends AbstractMiuraChainHandler {

    private final GenericOperationSuccessFailureListener listener;

    public GetDeviceInfoHandler(MiuraPaymentAccessory accessory,
                                GenericOperationSuccessFailureListener listener) {
        super(accessory, null);

        this.listener = listener;
    }

    @Override
    public Class[] handledMessages() {
        return new Class[] {
                MiuraResponseGetDeviceInfo.class
        };
    }

    @Override
    public void handleResponse(MiuraResponse message) {

        // Messages of any other type return silently, so the handler keeps waiting.
        if (!(message instanceof MiuraResponseGetDeviceInfo)) {
            return;
        }

        if(!hasSwCode16(message)) {
            fail();
            return;
        }


        MiuraResponseGetDeviceInfo mpsc = (MiuraResponseGetDeviceInfo) message;
        String serialNumber = mpsc.getValue(ConnectionInterface.SERIAL);
        if(serialNumber != null) {
            // Dashes are stripped, so "12-345-678" becomes "12345678". A missing serial stays null
            // and is still passed on.
            serialNumber = serialNumber.replace("-", "");
        }

        AccessoryType type = AccessoryType.UNKNOWN;
        String hardwareString = mpsc.getValue(ConnectionInterface.HARDWARE);
        // Only the prefix is compared. A hardware string starting with M010, M007 or M006 selects
        // MIURA_M010, MIURA_M007 or MIURA_SHUTTLE; any other string, or a missing one, leaves
        // UNKNOWN.
        if(hardwareString != null) {
            if(hardwareString.startsWith("M010")) {
                type = AccessoryType.MIURA_M010;
            } else if (hardwareString.startsWith("M007")) {
                type = AccessoryType.MIURA_M007;
            } else if (hardwareString.startsWith("M006")) {
                type = AccessoryType.MIURA_SHUTTLE;
            }
        }

        // The serial number is the first value and the accessory type the second.
        TwoValueHolder result = new TwoValueHolder(serialNumber, type);

        listener.onOperationSuccess(this, result);
    }

    @Override
    public void start() {
        sendDeviceInfoRequest();
    }

    @Override
    protected void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onOperationFailure(this, error);
        }
    }

    private void sendDeviceInfoRequest() {
        GetSerialCommand cmd = new GetSerialCommand();
        CommandBlockFrame frame = cmd.toFrame();

        accessory.sendData(frame.serialize());
    }
}
