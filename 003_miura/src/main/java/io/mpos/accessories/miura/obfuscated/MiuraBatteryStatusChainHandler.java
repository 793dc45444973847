/*
 * Asks the accessory for its battery state and turns the reply into a charge value plus an
 * AccessoryBatteryState for a battery listener. sendRequest writes a set-flag command built with
 * false. handleResponse maps the level byte of a successful battery-status response and passes the
 * charge through unchanged. Failed responses go to the inherited notifyError instead.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.shared.errors.DefaultMposError;

public final class MiuraBatteryStatusChainHandler extends MiuraResponseHandler {

    /**
     * The base constructor receives only the accessory, so results and errors are delivered
     * through this field.
     */
    private AccessoryBatteryStatusListener listener;

    public MiuraBatteryStatusChainHandler(final MiuraPaymentAccessory accessory, final AccessoryBatteryStatusListener listener) {
        super(accessory);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseBatteryStatus.class};
    }

    @Override
    public void handleResponse(final MiuraResponse response) {
        if (response instanceof MiuraResponseBatteryStatus) {

            if (!isSuccessful(response)) {
                notifyError();
                return;
            }

            final MiuraResponseBatteryStatus status = (MiuraResponseBatteryStatus) response;
            // Starts as UNKNOWN, so any level byte not matched below, such as 0x03, is reported as
            // UNKNOWN.
            AccessoryBatteryState state = AccessoryBatteryState.UNKNOWN;

            final byte statusTag = status.getLevel();
            switch (statusTag) {
                case (byte) 0x00:
                    state = AccessoryBatteryState.UNPLUGGED;
                    break;
                case (byte) 0x01:
                    state = AccessoryBatteryState.CHARGING;
                    break;
                case (byte) 0x02:
                    state = AccessoryBatteryState.FULL;
                    break;
                // The cast makes 0xFF match the signed byte value -1 that getLevel returns;
                // without it the int literal 255 could never equal a byte.
                case (byte) 0xFF:
                    state = AccessoryBatteryState.CRITICAL;
                    break;
                case 'B':
                    state = AccessoryBatteryState.UNKNOWN;
                    break;
            }

            // The charge is taken from the response whatever the level byte was, so a known charge
            // can come with an UNKNOWN state.
            final int batteryStatus = status.getCharge();
            if (listener != null) {
                listener.onBatteryStateChanged(this, batteryStatus, state);
            }
        }
    }

    @Override
    public void sendRequest() {
        final MiuraCommand command = new MiuraSetFlagCommand(false);
        accessory.sendData(command.toPacket().serialize());
    }

    @Override
    protected void onError(final DefaultMposError mposError) {
        if (listener != null) {
            listener.onError(this, mposError);
        }
    }
}
