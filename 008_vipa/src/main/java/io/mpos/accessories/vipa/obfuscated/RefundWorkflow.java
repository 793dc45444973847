package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * How the terminal runs a refund (cardapp.cfg's PW_FULL_REFUND_TRANSACTION): the whole EMV transaction, or the
 * simplified one that only reads the card. Sent with the refund's transaction type when the transaction continues.
 * The tag (DFA21D) is taken from the free place beside the other terminal flags: no file of the driver names it.
 */
public final class RefundWorkflow extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFA21D);

    public enum RefundType {
        SIMPLIFIED_WORKFLOW((byte) 0x00),
        FULL_TRANSACTION_WORKFLOW((byte) 0x01);

        private final byte code;

        RefundType(byte code) {
            this.code = code;
        }
    }

    public RefundWorkflow(RefundType refundType) {
        super(TAG_BYTES, new byte[]{refundType.code});
    }

    @Override
    public String getDescription() {
        return "Vipa refund workflow";
    }
}
