/*
 * Reads a battery status response. After validate, the status byte is required, while the level is
 * optional and stays -1 when its TLV cannot be read.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.BatteryLevelTlv;
import io.mpos.accessories.miura.obfuscated.BatteryStatusTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateTlv;

public class MiuraResponseBatteryStatus extends MiuraResponse {

    /**
     * The constructor always replaces this initial value, because a failed status read aborts
     * construction.
     */
    private byte batteryTag = (byte) 0x42;
    private int batteryLevel = -1;

    private MiuraResponseBatteryStatus(MiuraResponse wrap) {
        super(wrap);
        validate();
        this.batteryTag = BatteryStatusTlv.fromTlv(getTlv(BatteryStatusTlv.tag)).getStatus();

        // A MiuraResponseException from a missing or unreadable level TLV is swallowed, leaving
        // batteryLevel at -1; other exceptions still propagate.
        try {
            this.batteryLevel = BatteryLevelTlv.fromTlv(getTlv(BatteryLevelTlv.tag)).getLevel();
        } catch (MiuraResponseException e) {
            //Do nothing
        }
    }

    public final byte getBatteryTag() {
        return this.batteryTag;
    }

    public final int getBatteryLevel() {
        return this.batteryLevel;
    }

    public static MiuraResponseBatteryStatus wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseBatteryStatus(miuraResponse);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        // The level tag is not listed here, matching its optional handling in the constructor.
        return new byte[][]{ResponseTemplateTlv.tag, BatteryStatusTlv.tag};
    }
}
