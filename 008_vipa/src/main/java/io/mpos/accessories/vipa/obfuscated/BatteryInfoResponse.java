package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;

/**
 * The terminal's answer to a battery query (D0 62): solicited DFA209, whose value the query decides. After
 * D0 62 00 00 it tells whether a battery is present (01), after 03 00 the battery's state, after 06 09 and 06 0A its
 * full and its current charge (unsigned, big-endian), after 02 00 whether it runs on the battery (00) or on the power
 * supply (01). The state codes are 01 full, 02 charging, 03 warning level, FF communication error; the codes are
 * read from the handler's order of queries and the mapper's states, not from a document.
 */
public final class BatteryInfoResponse implements ExpectedResponse {

    public enum BatteryType {
        FULL,
        CHARGING,
        WARNING_LEVEL,
        UNKNOWN,
        COMMS_ERROR
    }

    public enum ChargeState {
        BATTERY,
        POWER_SUPPLY,
        UNKNOWN
    }

    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.SOLICITED;
    }

    @Override
    public TagRequirement getRequest() {
        return new TagRequirement(new TagNode(VipaBatteryStatusResponseTlv.tagNumber));
    }

    public boolean readBatteryPresent(TlvObject tlv) {
        byte[] value = readValue(tlv);
        return value.length > 0 && value[0] == 1;
    }

    public BatteryType readBatteryType(TlvObject tlv) {
        byte[] value = readValue(tlv);
        if (value.length == 0) {
            return BatteryType.UNKNOWN;
        }
        switch (value[0]) {
            case 0x01:
                return BatteryType.FULL;
            case 0x02:
                return BatteryType.CHARGING;
            case 0x03:
                return BatteryType.WARNING_LEVEL;
            case (byte) 0xFF:
                return BatteryType.COMMS_ERROR;
            default:
                return BatteryType.UNKNOWN;
        }
    }

    public int readLevel(TlvObject tlv) {
        int level = 0;
        for (byte b : readValue(tlv)) {
            level = (level << 8) | (b & 0xFF);
        }
        return level;
    }

    public ChargeState readChargeState(TlvObject tlv) {
        byte[] value = readValue(tlv);
        if (value.length == 0) {
            return ChargeState.UNKNOWN;
        }
        return value[0] == 0 ? ChargeState.BATTERY : value[0] == 1 ? ChargeState.POWER_SUPPLY : ChargeState.UNKNOWN;
    }

    private static byte[] readValue(TlvObject tlv) {
        PrimitiveTlv primitive = TagExtractor.extractFirstPrimitive(VipaBatteryStatusResponseTlv.tagBytes, tlv);
        return primitive == null ? new byte[0] : VipaBatteryStatusResponseTlv.fromPrimitive(primitive).getValue();
    }
}
