/*
 * Extracts three strings from a secure-data response: part one comes from the SRED data TLV, part
 * two from the SRED key serial number and part three from the numeric data TLV. The status code is
 * checked first. Only 0x10 goes on to validate() and the TLV lookups. 0x41 (user cancel), 0xE0
 * (SRED not initialised) and any other code each throw with their own message.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.NumericDataTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateTlv;
import io.mpos.accessories.miura.obfuscated.SredDataTlv;
import io.mpos.accessories.miura.obfuscated.SredKeySerialNumberTlv;

public class MiuraResponseGetSecureData extends MiuraResponse {

    /**
     * Set from the SRED data TLV; the next two fields hold the key serial number and the numeric
     * data.
     */
    private String dataPartOne;
    private String dataPartTwo;
    private String dataPartThree;

    private MiuraResponseGetSecureData(MiuraResponse wrap) {
        super(wrap);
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
        // Runs only after the status switch, so error responses never reach validation or TLV
        // parsing.
        validate();
        SredDataTlv sredData = SredDataTlv.fromTlv(findPrimitiveTlv(SredDataTlv.tag));
        SredKeySerialNumberTlv sredKey = SredKeySerialNumberTlv.fromTlv(findPrimitiveTlv(SredKeySerialNumberTlv.tag));
        NumericDataTlv numericData = NumericDataTlv.fromTlv(findPrimitiveTlv(NumericDataTlv.tag));

        this.dataPartOne = sredData.getValueAsString();
        this.dataPartTwo = sredKey.getValueAsString();
        this.dataPartThree = numericData.getValueAsString();
    }

    public static MiuraResponseGetSecureData wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseGetSecureData(miuraResponse);
    }

    @Override
    protected final byte[][] expectedTags() {
        // Lists the template plus the three tags the constructor reads.
        return new byte[][]{ResponseTemplateTlv.tag, SredDataTlv.tag, SredKeySerialNumberTlv.tag, NumericDataTlv.tag};
    }

    public final String getDataPartOne() {
        return dataPartOne;
    }

    public final String getDataPartTwo() {
        return dataPartTwo;
    }

    public final String getDataPartThree() {
        return dataPartThree;
    }
}
