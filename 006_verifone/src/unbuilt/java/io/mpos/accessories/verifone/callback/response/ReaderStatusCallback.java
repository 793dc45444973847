/*
 * Parses a reader status callback during a transaction. After the header check, the constructor
 * passes the flat TLV objects of the data part to handlePrimitive. handlePrimitive maps a status
 * byte to a TransactionStep and turns an outcome byte into the approved or declined flag.
 * isApproved and isDeclined report those flags, and success and equality depend only on the first
 * status word.
 */
package io.mpos.accessories.verifone.callback.response;

import io.mpos.accessories.verifone.enums.TransactionStep;
import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;

public class ReaderStatusCallback extends VerifoneResponse {

    private static final byte[] statusTag = new byte[]{(byte)0xDF, (byte)0x70};
    private static final byte[] flagTag = new byte[]{(byte)0xDF, (byte)0x6E};

    /**
     * Reads two bytes without a length check, so an array shorter than two bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean hasCallbackHeader(byte[] serialized) {
        return serialized[0] == (byte)0x91
                && serialized[1] == 0x01;
    }

    private TransactionStep status;
    /**
     * Both flags start false, and each outcome TLV can set at most one of them.
     */
    private boolean approved;
    private boolean declined;

    public ReaderStatusCallback(byte[] serialized) {

        super(serialized);

        if(!hasCallbackHeader(serialized)) {
            throw new IllegalArgumentException("Serialized form of response doesn't represent a Merchant Info Callback!");
        }

        // Empty data skips parsing, which leaves the status null and both flags false.
        if(getData().length > 0) {
            parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(getData()));
        }

    }

    @Override
    protected void handlePrimitive(PrimitiveTlv tlv) {

        if (tlv.hasThisTag(statusTag)) {
            // Only the first value byte is read, and TransactionStep.fromByte maps it.
            status = TransactionStep.fromByte(tlv.getValue()[0]);
        }

        if (tlv.hasThisTag(flagTag)) {
            // Outcome byte 0 sets approved and 3 sets declined; any other value leaves both flags
            // unchanged.
            if(tlv.getValue()[0] == 0) {
                approved = true;
            } else if(tlv.getValue()[0] == 3) {
                declined = true;
            }
        }

    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isDeclined() {
        return declined;
    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.CALLBACK_COMMAND.equals(getSw1());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof ReaderStatusCallback)) {
            return false;
        }
        ReaderStatusCallback otherResponse = (ReaderStatusCallback)other;
        // Compares only the first status word, so the status and outcome flags play no part in
        // equality.
        return this.getSw1().equals(otherResponse.getSw1());
    }
}
