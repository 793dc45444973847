/*
 * Reads the battery level, the charging state and a tamper status from the flat TLV payload of a
 * card-info reply. The constructor deserializes the payload once the base class has split the raw
 * bytes. The handlePrimitiveTlv override picks out the tags it knows and ignores all others.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.tags.BatteryStatusTlv;
import io.mpos.accessories.verifone.messages.tags.TamperStatusTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;

public class CardInfoResponse extends VerifoneResponse {

    private String tamperStatus;
    /**
     * These defaults remain when no battery tag arrives or when its value is not exactly two bytes
     * long. A level of -1 marks it as unknown.
     */
    private AccessoryBatteryState batteryState = AccessoryBatteryState.UNKNOWN;
    private int batteryLevel = -1;

    public CardInfoResponse(byte[] response) {
        super(response);

        if (this.getPayload().length > 0) {
            // An empty payload skips parsing entirely, so the defaults stand.
            this.parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(this.getPayload()));
        }

    }

    @Override
    protected void handlePrimitiveTlv(PrimitiveTlv tlv) {
        if(tlv.hasThisTag(TamperStatusTlv.tag)) {
            this.tamperStatus = (TamperStatusTlv.fromTlv(tlv)).getValueAsString();
        } else if(tlv.hasThisTag(BatteryStatusTlv.tag)) {
            // the level in percent, then 01 charging or 03 unplugged
            byte[] value = (BatteryStatusTlv.fromTlv(tlv)).getValue();
            if (value != null && value.length == 2) {
                // Masking reads the byte as unsigned, so the level can range from 0 to 255.
                // Example: value 50 01 gives level 80 and CHARGING.
                this.batteryLevel = value[0] & 0xFF;
                // Any second byte other than 01 or 03 yields UNKNOWN while the level is still
                // stored.
                this.batteryState = value[1] == 0x03 ? AccessoryBatteryState.UNPLUGGED
                        : value[1] == 0x01 ? AccessoryBatteryState.CHARGING : AccessoryBatteryState.UNKNOWN;
            }
        }
    }

    public AccessoryBatteryState getBatteryState() {
        return this.batteryState;
    }

    public int getBatteryLevel() {
        return this.batteryLevel;
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(this.getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && o instanceof CardInfoResponse) {
            CardInfoResponse other = (CardInfoResponse)o;
            return this.getStatus().equals(other.getStatus()) && this.getSubStatus().equals(other.getSubStatus());
        } else {
            return false;
        }
    }
}
