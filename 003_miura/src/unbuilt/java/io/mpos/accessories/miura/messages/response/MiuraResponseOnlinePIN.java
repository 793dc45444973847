/*
 * Pulls an online PIN block, an alternate PIN-block value, and optional MAC and key serial number
 * data from a response. The fields are filled only when the inherited responseTlv is non-null;
 * otherwise every getter returns null. The MAC and key serial number are read in one try and
 * assigned only after both lookups succeed, so if either throws, both stay null.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.MacDataTlv;
import io.mpos.accessories.miura.obfuscated.OnlinePinBlockAltTlv;
import io.mpos.accessories.miura.obfuscated.OnlinePinBlockTlv;
import io.mpos.accessories.miura.obfuscated.SredKeySerialNumberTlv;

public class MiuraResponseOnlinePIN extends MiuraResponse {

    private byte[] pinBlock;
    private byte[] pinKsn;
    private byte[] pinCheck;
    private byte[] pinKeySerial;

    private MiuraResponseOnlinePIN(MiuraResponse wrap) {
        super(wrap);
        validate();
        if (this.responseTlv != null) {
            OnlinePinBlockTlv pinBlockTLV = OnlinePinBlockTlv.fromTlv(getTlv(OnlinePinBlockTlv.tag));

            OnlinePinBlockAltTlv pinBlockAltTLV = OnlinePinBlockAltTlv.fromTlv(getTlv(OnlinePinBlockAltTlv.tag));

            this.pinBlock = pinBlockTLV.getValue();
            // The alternate PIN-block TLV's value is what getPinKsn() returns.
            this.pinKsn = pinBlockAltTLV.getValue();

            try {
                MacDataTlv onlinePinCheck = MacDataTlv.fromTlv(getTlv(MacDataTlv.tag));
                SredKeySerialNumberTlv onlinePinKeySerial = SredKeySerialNumberTlv.fromTlv(getTlv(SredKeySerialNumberTlv.tag));
                this.pinCheck = onlinePinCheck.getValue();
                this.pinKeySerial = onlinePinKeySerial.getValue();

            } catch (MiuraResponseException e) {
                //These tags are optional
            }
        }
    }

    public static MiuraResponseOnlinePIN wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseOnlinePIN(miuraResponse);
    }

    /**
     * Each getter returns its field's array reference without copying it.
     */
    public final byte[] getPinBlock() {
        return this.pinBlock;
    }

    public final byte[] getPinKsn() {
        return this.pinKsn;
    }

    public final byte[] getPinCheck() {
        return this.pinCheck;
    }

    public final byte[] getPinKeySerial() {
        return this.pinKeySerial;
    }
}
