/*
 * Parses a device reply that reports one or two buffer sizes, and keeps fallback sizes when the
 * payload does not carry them. The constructor lets the base class split the raw bytes, then reads
 * the sizes out of its payload.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

import java.nio.ByteBuffer;

public class BufferSizeResponse extends VerifoneResponse {

    /**
     * These fallbacks remain whenever the payload is neither 3 nor 5 bytes long.
     */
    private int primaryBufferSize = 1024;
    private int secondaryBufferSize = 1000;

    public static BufferSizeResponse createDefault(){
        return new BufferSizeResponse(new byte[]{(byte) 0x90, 0x00});
    }

    public BufferSizeResponse(byte[] response) {
        super(response);
        // Parsing runs after super(response) and after the field initializers, so the parsed sizes
        // replace the fallbacks and are not overwritten by them.
        this.parseBufferSizes();
    }

    private void parseBufferSizes() {
        // The first payload byte is skipped and the remaining length picks the format. Example:
        // payload 00 04 00 gives length 2 and a primary size of 0x0400 = 1024, read big-endian.
        // getShort is signed, so 0x8000 and above come out negative.
        switch (this.getPayload().length - 1) {
            case 2:
                this.primaryBufferSize = ByteBuffer.wrap(new byte[]{this.getPayload()[1], this.getPayload()[2]}).getShort();
                break;
            case 4:
                this.primaryBufferSize = ByteBuffer.wrap(new byte[]{this.getPayload()[1], this.getPayload()[2]}).getShort();
                this.secondaryBufferSize = ByteBuffer.wrap(new byte[]{this.getPayload()[3], this.getPayload()[4]}).getShort();
        }

    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(this.getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && o instanceof BufferSizeResponse) {
            BufferSizeResponse rhs = (BufferSizeResponse)o;
            return this.getStatus().equals(rhs.getStatus()) && this.getSubStatus().equals(rhs.getSubStatus());
        } else {
            return false;
        }
    }
}
