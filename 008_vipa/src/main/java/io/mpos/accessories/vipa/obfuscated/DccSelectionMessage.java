package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;

/**
 * The cardholder's answer on the DCC page (dcc.html): solicited DFAA05 with 01 (pay in the original currency),
 * 02 (pay in the converted one), 00 (no answer in time) or 1B (the cancel key).
 */
public final class DccSelectionMessage implements ExpectedResponse {

    public enum Status {
        ORIGINAL_SELECTED,
        CONVERSION_SELECTED,
        TIMEOUT_OCCURRED,
        USER_ABORTED
    }

    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.SOLICITED;
    }

    @Override
    public TagRequirement getRequest() {
        return new TagRequirement(new TagNode(HtmlDisplayResultTlv.tagNumber));
    }

    /**
     * @return the cardholder's answer, or null if the message holds none or an unknown one
     */
    public static Status parseStatus(TlvObject tlv) {
        PrimitiveTlv result = TagExtractor.extractFirstPrimitive(HtmlDisplayResultTlv.tagBytes, tlv);
        if (result == null || result.getValue().length == 0) {
            return null;
        }
        switch (result.getValue()[0]) {
            case 0x01:
                return Status.ORIGINAL_SELECTED;
            case 0x02:
                return Status.CONVERSION_SELECTED;
            case 0x00:
                return Status.TIMEOUT_OCCURRED;
            case 0x1B:
                return Status.USER_ABORTED;
            default:
                return null;
        }
    }
}
