/*
 * Decodes an unsolicited device status change from the accessory. The status code is required. The
 * serial number, charge state and security state are each read from their own tag when present.
 * When a tag is missing, the byte fields keep -1 and the serial number stays null.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.PinDigitStatusTlv;
import io.mpos.accessories.miura.obfuscated.PinEntryStatusTlv;
import io.mpos.accessories.miura.obfuscated.StatusCodeTlv;
import io.mpos.accessories.miura.obfuscated.StatusTextTlv;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateDeviceStatusChanged;

public class MiuraUnsolicitedDeviceStatusChanged extends MiuraResponse {
    /**
     * -1 marks a state the response did not supply. deviceStatus is always replaced, because the
     * constructor either reads it or throws.
     */
    private byte deviceStatus = -1;
    private byte chargeState = -1;
    private byte securityState = -1;

    // optional
    private String serialNumber;

    private MiuraUnsolicitedDeviceStatusChanged(MiuraResponse response) {
        super(response);
        validate();

        // Only the first byte of the value is kept; the byte states below follow the same rule.
        this.deviceStatus = StatusCodeTlv.fromTlv(getTlv(StatusCodeTlv.tag)).getValue()[0];

        try {
            this.serialNumber = StatusTextTlv.fromTlv(getTlv(StatusTextTlv.tag)).getValueAsString();
        } catch (MiuraResponseException ignore) { }

        // Each optional read is caught on its own, so a missing charge state does not stop the
        // security state from being read.
        try {
            this.chargeState = PinEntryStatusTlv.fromTlv(getTlv(PinEntryStatusTlv.tag)).getValue()[0];
        } catch (MiuraResponseException ignore) { }

        try {
            this.securityState = PinDigitStatusTlv.fromTlv(getTlv(PinDigitStatusTlv.tag)).getValue()[0];
        } catch (MiuraResponseException ignore) { }
    }


    public static MiuraUnsolicitedDeviceStatusChanged wrap(MiuraResponse response) {
        return new MiuraUnsolicitedDeviceStatusChanged(response);
    }

    @Override
    protected final boolean isUnsolicited() {
        return true;
    }

    @Override
    protected final byte[][] getFilterTags() {
        return new byte[][] {
                TagMpiVipaTemplateDeviceStatusChanged.TAG_BYTES,
                StatusCodeTlv.tag,
        };
    }

    public final String getSerialNumber() {
        return serialNumber;
    }

    public final byte getSecurityState() {
        return securityState;
    }

    public final byte getChargeState() {
        return chargeState;
    }

    public final byte getDeviceStatus() {
        return deviceStatus;
    }
}
