/*
 * Reads the reader's battery condition and serial number from a TLV reply. The constructor parses
 * the data part when it is not empty, handlePrimitive fills the fields, and getBatteryState and
 * getBatteryLevel return them, keeping UNKNOWN and -1 when no well-formed battery element arrives.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.accessories.verifone.protocol.tags.TagBatteryState;
import io.mpos.accessories.verifone.protocol.tags.TagSerialNumber;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;

/**
 * Command execution response, structured in TLV, carrying the battery state and the serial number.
 */
public class BatteryStateResponse extends VerifoneResponse {

    private AccessoryBatteryState batteryState = AccessoryBatteryState.UNKNOWN;
    private int batteryLevel = -1;
    private String serialNumber;

    public BatteryStateResponse(byte[] theData) {
        super(theData);
        final int dataLength = getData().length;
        if (dataLength > 0) {
            parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(getData()));
        }
    }

    @Override
    protected void handlePrimitive(PrimitiveTlv tlv) {
        // The serial-number and battery tags are exclusive branches; any other tag is ignored.
        if (tlv.hasThisTag(TagSerialNumber.TAG_BYTES)) {
            serialNumber = TagSerialNumber.wrap(tlv).getValueAsString();
        } else if (tlv.hasThisTag(TagBatteryState.TAG_BYTES)) {
            byte[] valueBytes = TagBatteryState.wrap(tlv).getValue();

            // Only a two-byte value is read; any other length leaves the earlier state and level
            // untouched.
            if (valueBytes != null && valueBytes.length == 2) {
                // The level is ByteHelper's hex text of the first byte parsed back in base 16; if
                // 0x5A renders as "5A", the level is 90.
                batteryLevel = Integer.parseInt(ByteHelper
                        .toHexString(valueBytes[0]), 16);
                // The second byte picks the state: 0x03 gives unplugged, 0x01 charging, anything
                // else unknown.
                if (valueBytes[1] == 0x03) {
                    batteryState = AccessoryBatteryState.UNPLUGGED;
                } else if (valueBytes[1] == 0x01) {
                    batteryState = AccessoryBatteryState.CHARGING;
                } else {
                    batteryState = AccessoryBatteryState.UNKNOWN;
                }
            }
        }

    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.OK.equals(getSw1());
    }

    /**
     * @return Battery state, determined from the battery tag
     */
    public AccessoryBatteryState getBatteryState() {
        return batteryState;
    }

    /**
     * @return Battery level, determined from the battery tag
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Equality uses both status words only, not the battery data or serial number.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && obj instanceof BatteryStateResponse) {
            final BatteryStateResponse rhs = (BatteryStateResponse) obj;
            result = getSw1().equals(rhs.getSw1())
                    && getSw2().equals(rhs.getSw2());
        }
        return result;
    }
}
