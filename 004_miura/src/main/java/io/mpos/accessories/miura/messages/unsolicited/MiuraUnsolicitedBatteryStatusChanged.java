package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.tags.BatteryData;
import io.mpos.accessories.miura.tags.BatteryLevel;
import io.mpos.accessories.miura.tags.ResponseTemplate;

public class MiuraUnsolicitedBatteryStatusChanged extends MiuraResponse {
    private byte batteryStatus = 0x42;
    private int batteryLevel = -1;

    private MiuraUnsolicitedBatteryStatusChanged(MiuraResponse response) {
        super(response);
        validate();

        batteryStatus = BatteryData.fromTlv(findPrimitiveTlv(BatteryData.tag)).getStatus();

        try {
            //findPrimitiveTlv throws MiuraResponseException undeclared; this lets the catch below compile
            if (false) {
                throw (MiuraResponseException) null;
            }
            batteryLevel = BatteryLevel.fromTlv(findPrimitiveTlv(BatteryLevel.tag)).getLevel();
        } catch (MiuraResponseException ex) {
            //IGNORED, the battery level tag is optional
        }
    }

    @Override
    protected boolean expectsUnsolicited() {
        return true;
    }

    public byte getBatteryStatus() {
        return batteryStatus;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public static MiuraUnsolicitedBatteryStatusChanged wrap(MiuraResponse response) {
        return new MiuraUnsolicitedBatteryStatusChanged(response);
    }

    @Override
    protected byte[][] getExpectedTags() {
        return new byte[][] { ResponseTemplate.tag, BatteryData.tag };
    }
}
