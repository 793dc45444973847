/*
 * Decodes an unsolicited device status message into a status code, plus optional text and PIN
 * entry details. The status code is required, and each optional tag falls back to its default on
 * its own when its lookup throws MiuraResponseException. Like the other unsolicited messages it is
 * built only through wrap, which validates first.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.tlv.DeviceStatusChangedTemplate;
import io.mpos.accessories.miura.tlv.PinDigitStatusTlv;
import io.mpos.accessories.miura.tlv.PinEntryStatusTlv;
import io.mpos.accessories.miura.tlv.StatusCode;
import io.mpos.accessories.miura.tlv.StatusText;

public class MiuraUnsolicitedDeviceStatusChanged extends MiuraResponse {

    /**
     * The byte fields start at -1, which is what the getters return for an optional tag that was
     * absent; statusText stays null instead.
     */
    private byte statusCode = -1;
    private byte pinEntryStatus = -1;
    private byte pinDigits = -1;
    private String statusText;

    private MiuraUnsolicitedDeviceStatusChanged(MiuraResponse response) {
        super(response);
        validate();

        // Only the first byte of the value is kept, and a failure in this lookup is not caught, so
        // wrap throws.
        statusCode = StatusCode.fromPrimitive(findPrimitiveTlv(StatusCode.tagBytes)).getValue()[0];

        try {
            statusText = StatusText.fromPrimitive(findPrimitiveTlv(StatusText.tagBytes)).getValueAsString();
        } catch (MiuraResponseException ex) {
            //IGNORED, not available in all messages
        }

        try{
            // PIN tags are fetched through fromTlv with TAG rather than fromPrimitive with
            // tagBytes; again only byte 0 is stored.
            pinEntryStatus = PinEntryStatusTlv.fromTlv(findPrimitiveTlv(PinEntryStatusTlv.TAG)).getValue()[0];
        } catch (MiuraResponseException ex) {
            //IGNORED, not available in all messages
        }

        try {
            pinDigits = PinDigitStatusTlv.fromTlv(findPrimitiveTlv(PinDigitStatusTlv.TAG)).getValue()[0];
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
    protected byte[][] expectedTags() {
        // Uses the device status template rather than the E1 template that the other unsolicited
        // messages list, together with the status code tag.
        return new byte[][] { DeviceStatusChangedTemplate.tagBytes, StatusCode.tagBytes };
    }

    public String getStatusText() {
        return statusText;
    }

    public byte getPinDigits() {
        return pinDigits;
    }

    public byte getPinEntryStatus() {
        return pinEntryStatus;
    }

    public byte getStatusCode() {
        return statusCode;
    }
}
