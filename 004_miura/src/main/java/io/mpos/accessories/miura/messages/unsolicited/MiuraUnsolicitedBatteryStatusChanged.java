/*
 * Turns a generic response that arrived unsolicited into a battery update. The constructor runs
 * the base copy, then validate, then a mandatory status lookup and an optional level lookup, in
 * that order. The only way in is wrap, because the constructor is private.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.tlv.BatteryLevel;
import io.mpos.accessories.miura.tlv.BatteryStatus;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;

public class MiuraUnsolicitedBatteryStatusChanged extends MiuraResponse {

    private byte batteryStatus = 0x42;
    /**
     * Stays -1 when the level tag cannot be read, so getCharge returning -1 means no level was
     * reported.
     */
    private int batteryLevel = -1;

    private MiuraUnsolicitedBatteryStatusChanged(MiuraResponse response) {
        super(response);
        validate();

        // Not wrapped in a try: an exception from this lookup leaves the constructor, so wrap
        // throws instead of returning a message.
        batteryStatus = BatteryStatus.fromPrimitive(findPrimitiveTlv(BatteryStatus.tagBytes)).getStatus();

        try {
            batteryLevel = BatteryLevel.fromPrimitive(findPrimitiveTlv(BatteryLevel.tagBytes)).getLevel();
        } catch (MiuraResponseException ex) {
            //IGNORED, the battery level tag is optional
        }
    }

    @Override
    protected boolean expectsUnsolicited() {
        return true;
    }

    public byte getStatus() {
        return batteryStatus;
    }

    public int getCharge() {
        return batteryLevel;
    }

    public static MiuraUnsolicitedBatteryStatusChanged wrap(MiuraResponse response) {
        return new MiuraUnsolicitedBatteryStatusChanged(response);
    }

    @Override
    protected byte[][] expectedTags() {
        // Lists only the E1 template and the status tag; the level tag is left out because the
        // constructor treats it as optional.
        return new byte[][] { ResponseTemplateE1Tlv.TAG, BatteryStatus.tagBytes };
    }
}
