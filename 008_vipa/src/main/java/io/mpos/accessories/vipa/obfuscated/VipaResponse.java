/*
 * Turns a received block frame into an APDU response with two additions: whether the frame was
 * unsolicited, and its data parsed as BER-TLV. fromFrame is the only way to create one. It
 * deserializes the frame's information field, copies the status bytes and data, and then parses
 * the data into a single TLV or a constructed wrapper.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.iso7816.ApduResponse;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public final class VipaResponse extends ApduResponse {
    private boolean unsolicited;
    private TlvObject tlv = null;

    private VipaResponse(byte sw1, byte sw2, byte[] data) {
        super(sw1, sw2, data);
    }

    public static VipaResponse fromFrame(IsoBlockFrame f) {
        // This call sits outside the try, so an error while deserializing the APDU propagates to
        // the caller.
        ApduResponse superResponse = ApduResponse.deserialize(f.getInf());
        VipaResponse response = new VipaResponse(superResponse.getSw1(), superResponse.getSw2(), superResponse.getData());
        // Bit 0x40 of the protocol control byte marks an unsolicited frame, so a PCB of 0x40 gives
        // true and 0x00 gives false.
        response.unsolicited = (f.getPcb() & 64) == 64;
        try {
            // Null or empty data skips parsing and leaves tlv null.
            if (response.getData() != null && response.getData().length > 0) {
                ByteBuffer buffer = ByteBuffer.wrap(response.getData());
                List<TlvObject> tlvObjects = new LinkedList<>();
                while (buffer.hasRemaining()) {
                    tlvObjects.add(TlvObject.deserialize(buffer));
                }
                // A single object is stored as it is; two or more are wrapped in a new
                // ConstructedTlv, so getTlv returns one object either way.
                if (tlvObjects.size() == 1) {
                    response.tlv = tlvObjects.get(0);
                } else {
                    ConstructedTlv constructed = new ConstructedTlv();
                    constructed.addItems(tlvObjects);
                    response.tlv = constructed;
                }
            }
            return response;
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException | IllegalStateException | BufferUnderflowException | BufferOverflowException e) {
            return response;
        }
    }

    public final TlvObject getTlv() {
        return this.tlv;
    }

    public final boolean isUnsolicited() {
        return this.unsolicited;
    }

    public final boolean isSuccess() {
        // Success is decided only by getSWCode() equaling 16.
        return getSWCode() == 16;
    }

    @Override
    public final String toString() {
        return "VipaResponse{statusWord=" + ByteHelper.toHexString(new byte[]{getSw1(), getSw2()}) + ", isUnsolicited=" + this.unsolicited + ", tlv=" + this.tlv + "}";
    }
}
