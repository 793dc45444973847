package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.StatusCode;
import io.mpos.errors.ErrorRecoverableInfo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

/**
 * General structure of a response from Verifone accessory.
 * <p><ul>
 * <li> status -> describes success or rejection, first byte of the message</li>
 * <li> subStatus -> describes the nature of success or failure, second byte of the message</li>
 * <li> payload -> body of the message, all bytes from the third on</li>
 * </ul></p>
 */

public abstract class VerifoneResponse {

    private final ResponseCode status;
    private final StatusCode subStatus;
    private final byte[] payload;

    /**
     * data needs at least two bytes, status then subStatus; the rest becomes the payload. Example:
     * {0x90, 0x00, 0x01} gives a one-byte payload.
     */
    public VerifoneResponse(byte[] data) {
        this.status = ResponseCode.fromValue(data[0]);
        this.subStatus = StatusCode.fromValue(data[1]);
        if (data.length > 2) {
            this.payload = new byte[data.length-2];
            System.arraycopy(data,2,payload,0,payload.length);
        } else {
            this.payload = new byte[0];
        }

    }

    public ResponseCode getStatus() {
        return status;
    }

    public StatusCode getSubStatus() {
        return subStatus;
    }

    /**
     * Returns a copy on every call, so callers and subclasses cannot change the stored payload.
     */
    public byte[] getPayload() {
        return payload.clone();
    }

    public abstract boolean isSuccessful();


    /**
     * Constructed TLVs are walked recursively, so nested primitives reach handlePrimitiveTlv in
     * order; objects that are neither kind are skipped.
     */
    protected void parseTlvObjects(TlvObject[] tlvObjects) {
        for (TlvObject object : tlvObjects) {
            if (object.isPrimitive()) {
                handlePrimitiveTlv((PrimitiveTlv) object);
            } else if (object.isConstructed()) {
                ConstructedTlv constructedTlv = ((ConstructedTlv) object);
                parseTlvObjects(constructedTlv.getItems().toArray(new TlvObject[constructedTlv.getItems().size()]));
            }
        }
    }

    /**
     * Does nothing by default; subclasses override it to pick out the tags they need.
     */
    protected void handlePrimitiveTlv(PrimitiveTlv tlv) {}

    public MposError getError() {
        return new DefaultMposError(ErrorType.ACCESSORY_ERROR, ErrorRecoverableInfo.FINAL,
                "[" + status.getValue() + ", " + subStatus.getValue() + "]");
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + getStatus().hashCode();
        result = 37 * result + getSubStatus().hashCode();
        return result;
    }
}
