/*
 * Reads an online PIN response into two hex strings: the PIN block tag becomes pinData, and the
 * second PIN block tag becomes pinKeySerial.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.OnlinePinBlock2Tlv;
import io.mpos.accessories.miura.tlv.OnlinePinBlockTlv;
import io.mpos.specs.helper.ByteHelper;

public class MiuraResponseOnlinePIN extends MiuraResponse {

    private String pinData;
    private String pinKeySerial;

    private MiuraResponseOnlinePIN(MiuraResponse response) {
    	super(response);
        validate();
        // When the base response holds no TLV, no tag is read and both getters return null.
        if (tlv != null) {
            
        	OnlinePinBlockTlv pinBlock = OnlinePinBlockTlv.fromTlv(findPrimitiveTlv(OnlinePinBlockTlv.TAG));
        	OnlinePinBlock2Tlv pinBlock2 = OnlinePinBlock2Tlv.fromTlv(findPrimitiveTlv(OnlinePinBlock2Tlv.TAG));
        	
            // Both tags are looked up before either field is set, so a missing one leaves both
            // fields null as construction fails.
            this.pinData = ByteHelper.toHexShortString(pinBlock.getValue());
            this.pinKeySerial = ByteHelper.toHexShortString(pinBlock2.getValue());
           
        }
    }

    public static MiuraResponseOnlinePIN wrap(MiuraResponse response) {
        return new MiuraResponseOnlinePIN(response);
    }

    public final String getPinData() {
        return this.pinData;
    }

    public final String getPinKeySerial() {
        return this.pinKeySerial;
    }
}
