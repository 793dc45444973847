package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;

/**
 * What the terminal waits for during a transaction: unsolicited E6{C3 status, [C5 PIN tries left]}, as the sibling MPI
 * protocol sends its status messages. Status 0C: the cardholder enters the PIN; 0A: the cardholder selects the
 * application (the MPI codes; the VIPA documents were not at hand).
 */
public final class PinStatusMessage implements ExpectedResponse {

    public enum PinStatus {
        WAITING_FOR_PIN,
        WAITING_FOR_APPLICATION_SELECTION
    }

    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.UNSOLICITED;
    }

    @Override
    public TagRequirement getRequest() {
        return new TagRequirement(new TagNode(0xE6, new TagNode(0xC3)));
    }

    /**
     * @return the status of the message, or null for another status
     */
    public static PinStatus parseStatus(TlvObject tlv) {
        PrimitiveTlv status = TagExtractor.extractFirstPrimitive(TransactionStatus2.TAG, tlv);
        if (status == null || status.getValue().length == 0) {
            return null;
        }
        switch (TransactionStatus2.fromTlv(status).getValue()[0]) {
            case 0x0C:
                return PinStatus.WAITING_FOR_PIN;
            case 0x0A:
                return PinStatus.WAITING_FOR_APPLICATION_SELECTION;
            default:
                return null;
        }
    }
}
