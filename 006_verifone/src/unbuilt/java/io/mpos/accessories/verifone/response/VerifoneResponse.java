package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.accessories.verifone.protocol.ResultCode;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

/*
 * This is a base class for all responses received from Verifone.
 */
public abstract class VerifoneResponse {
    /**
     * First status byte of the reply. Subclasses decide success from it.
     */
    private final ResponseCode sw1;

    private final ResultCode sw2;

    private final byte[] data;

    /**
     * Needs at least two bytes. A shorter array throws ArrayIndexOutOfBoundsException before any
     * data is read.
     */
    public VerifoneResponse(final byte[] responseBytes) {
        this.sw1 = ResponseCode.fromCode(responseBytes[0]);
        this.sw2 = ResultCode.fromCode(responseBytes[1]);

        // Data is everything after the two status bytes. For example, {0x90, 0x00, 0xAA, 0xBB}
        // gives data {0xAA, 0xBB}.
        if (responseBytes.length > 2) {
            this.data = new byte[responseBytes.length - 2];
            System.arraycopy(responseBytes, 2, this.data, 0, this.data.length);
        } else {
            // An empty array instead of null, so subclasses can check getData().length safely.
            this.data = new byte[0];
        }
    }

    public ResponseCode getSw1() {
        return this.sw1;
    }

    public ResultCode getSw2() {
        return this.sw2;
    }

    /**
     * Returns a fresh copy on every call, so repeated calls in subclasses each allocate a new
     * array.
     */
    public byte[] getData() {
        return this.data.clone();
    }

    /**
     * Tells whether the status word of this response is the one expected for it.
     *
     * @return whether the response reports success
     */
    public abstract boolean isSuccess();

    /*
     * This method runs recursively through all the TLVs present. If it encounters a primitive TLV,
     * handlePrimitive() method is called which handles the TLV, otherwise if it is constructed, it
     * goes deeper.
     */
    protected void parseTlvObjects(final TlvObject[] parsedTlvs) {
        for (final TlvObject parsedTlv : parsedTlvs) {
            if (parsedTlv.isPrimitive()) {
                handlePrimitive((PrimitiveTlv) parsedTlv); // module-specific handling
            } else if (parsedTlv.isConstructed()) {
                final ConstructedTlv container = (ConstructedTlv) parsedTlv;
                // Nested TLVs are handled depth-first, in the order they appear, so
                // handlePrimitive sees them in wire order.
                parseTlvObjects(container.getItems().toArray(new TlvObject[container.getItems().size()]));
            }
        }
    }

    /*
     * Called from parseTlvObjects() for every primitive TLV. Does nothing here; extending classes
     * override it to pick out the values they need.
     */
    protected void handlePrimitive(final PrimitiveTlv primitiveTlv) {
    }

    public MposError toError() {
        final StringBuilder builder = new StringBuilder();
        // Message format is "[sw1, sw2]" using the numeric codes, for example "[code1, code2]".
        builder.append("[").append(this.sw1.getCode()).append(", ").append("").append(this.sw2.getCode()).append("]");

        return new DefaultMposError(ErrorType.ACCESSORY_ERROR, builder.toString());
    }

    /**
     * Combines both status bytes, matching the subclasses whose equals compares sw1 and sw2.
     */
    @Override
    public int hashCode() {
        int hash = 17;
        hash = hash * 37 + this.getSw1().hashCode();
        hash = hash * 37 + this.getSw2().hashCode();
        return hash;
    }
}
