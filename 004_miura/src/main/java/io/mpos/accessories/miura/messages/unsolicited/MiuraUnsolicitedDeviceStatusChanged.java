package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.tags.DeviceStatusChangedTemplate;
import io.mpos.accessories.miura.tags.DeviceStatusTag;
import io.mpos.accessories.miura.tags.FirmwareVersionTag;
import io.mpos.accessories.miura.tags.PinDigitStatus;
import io.mpos.accessories.miura.tags.PinEntryStatus;

public class MiuraUnsolicitedDeviceStatusChanged extends MiuraResponse {

    private byte deviceStatus = -1;
    private byte chargeLevel = -1;
    private byte temperature = -1;
    private String firmwareVersion;

    private MiuraUnsolicitedDeviceStatusChanged(MiuraResponse response) {
        super(response);
        validate();

        deviceStatus = DeviceStatusTag.fromTlv(findPrimitiveTlv(DeviceStatusTag.tag)).getValue()[0];

        try {
            firmwareVersion = FirmwareVersionTag.fromTlv(findPrimitiveTlv(FirmwareVersionTag.tag)).getValueAsString();
        } catch (MiuraResponseException ex) {
            //IGNORED, not available in all messages
        }

        try{
            chargeLevel = PinEntryStatus.fromTlv(findPrimitiveTlv(PinEntryStatus.tag)).getValue()[0];
        } catch (MiuraResponseException ex) {
            //IGNORED, not available in all messages
        }

        try {
            temperature = PinDigitStatus.fromTlv(findPrimitiveTlv(PinDigitStatus.tag)).getValue()[0];
        } catch (MiuraResponseException ex) {
            //IGNORED, not available in all messages
        }
    }

    public static MiuraUnsolicitedDeviceStatusChanged wrap(MiuraResponse response) {
        return new MiuraUnsolicitedDeviceStatusChanged(response);
    }

    @Override
    protected boolean expectsUnsolicited() {
        return true;
    }

    @Override
    protected byte[][] getExpectedTags() {
        return new byte[][] { DeviceStatusChangedTemplate.tag, DeviceStatusTag.tag };
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public byte getTemperature() {
        return temperature;
    }

    public byte getChargeLevel() {
        return chargeLevel;
    }

    public byte getDeviceStatus() {
        return deviceStatus;
    }
}
