/*
 * Wraps an unsolicited accessory response as a battery status change, reading a required status
 * byte and an optional level while the object is built.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.BatteryLevelTlv;
import io.mpos.accessories.miura.obfuscated.BatteryStatusTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateTlv;

public class MiuraUnsolicitedBatteryStatusChanged  extends MiuraResponse {
    private byte status = 66;
    /**
     * Stays -1 when the response has no readable battery level tag.
     */
    private int level = -1;

    private MiuraUnsolicitedBatteryStatusChanged(MiuraResponse response) {
        super(response);
        validate();

        // Unlike the level below, a failure reading the status is not caught, so it propagates out
        // of wrap and no object is returned.
        this.status = BatteryStatusTlv.fromTlv(getTlv(BatteryStatusTlv.tag)).getStatus();

        try {
            this.level = BatteryLevelTlv.fromTlv(getTlv(BatteryLevelTlv.tag)).getLevel();
        } catch (MiuraResponseException ignore) { }
    }

    @Override
    protected final boolean isUnsolicited() {
        return true;
    }

    public final byte getStatus() {
        return status;
    }

    public final int getLevel() {
        return level;
    }


    public static MiuraUnsolicitedBatteryStatusChanged wrap(MiuraResponse response) {
        return new MiuraUnsolicitedBatteryStatusChanged(response);
    }

    /**
     * The response template tag and the battery status tag, the one field the constructor reads
     * without a fallback.
     */
    @Override
    protected final byte[][] getFilterTags() {
        return new byte[][] {
                ResponseTemplateTlv.tag,
                BatteryStatusTlv.tag,
        };
    }
}
