/*
 * Checks the status of a secure PAN response. On the success code it reads three TLVs as strings:
 * the SRED data, the SRED key serial number and the numeric data.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.NumericDataTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateTlv;
import io.mpos.accessories.miura.obfuscated.SredDataTlv;
import io.mpos.accessories.miura.obfuscated.SredKeySerialNumberTlv;

public class MiuraResponseGetSecurePAN extends MiuraResponse {

    private final String panPartOne;
    private final String panPartTwo;
    private String pan;

    private MiuraResponseGetSecurePAN(MiuraResponse wrap) {
        super(wrap);
        // Every non-success code ends in a MiuraResponseException, unlike the numeric response;
        // only the message differs, with 0x41 and 0xE0 getting their own text.
        switch (wrap.getSWCode()) {
            case 0x10:
                break;
            case 0x41:
                throw new MiuraResponseException(this, "The operation was aborted/cancelled by the user");
            case 0xE0:
                throw new MiuraResponseException(this, "SRED is not initialized");
            default:
                throw new MiuraResponseException(this, "Unknown error");
        }
        // Reached only in the 0x10 case. Each of the three data tags read below is also listed in
        // getExpectedTags.
        validate();
        SredDataTlv sredData = SredDataTlv.fromTlv(getTlv(SredDataTlv.tag));
        SredKeySerialNumberTlv sredKey = SredKeySerialNumberTlv.fromTlv(getTlv(SredKeySerialNumberTlv.tag));

        this.panPartOne = sredData.getValueAsString();
        this.panPartTwo = sredKey.getValueAsString();
        this.pan = (NumericDataTlv.fromTlv(getTlv(NumericDataTlv.tag)).getValueAsString());
    }

    public static MiuraResponseGetSecurePAN wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseGetSecurePAN(miuraResponse);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{ResponseTemplateTlv.tag, SredDataTlv.tag, SredKeySerialNumberTlv.tag, NumericDataTlv.tag};
    }
}
