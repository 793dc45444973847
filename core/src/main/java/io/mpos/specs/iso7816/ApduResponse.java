package io.mpos.specs.iso7816;

import java.util.Arrays;

/**
 * An ISO 7816-4 response APDU: data, then the status word SW1 SW2.
 */
public class ApduResponse {

    /** What {@link #getSWCode()} gives for 90 00. */
    public static final int SW_CODE_OK = 0x10;

    private final byte sw1;
    private final byte sw2;
    private final byte[] data;

    public ApduResponse(byte sw1, byte sw2, byte[] data) {
        this.sw1 = sw1;
        this.sw2 = sw2;
        this.data = data;
    }

    public static ApduResponse deserialize(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            throw new IllegalArgumentException("A response needs at least the two status bytes");
        }
        return new ApduResponse(bytes[bytes.length - 2], bytes[bytes.length - 1], Arrays.copyOf(bytes, bytes.length - 2));
    }

    public byte getSw1() {
        return sw1;
    }

    public byte getSw2() {
        return sw2;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The status as a code: 0x10 for 90 00 (OK); SW2 for the reader's errors 9F xx; else the whole word SW1 SW2.
     */
    public int getSWCode() {
        int sw1 = this.sw1 & 0xFF;
        if (sw1 == 0x90 && sw2 == 0) {
            return SW_CODE_OK;
        }
        if (sw1 == 0x9F) {
            return sw2 & 0xFF;
        }
        return (sw1 << 8) | (sw2 & 0xFF);
    }

    public byte[] serialize() {
        byte[] result = Arrays.copyOf(data == null ? new byte[0] : data, (data == null ? 0 : data.length) + 2);
        result[result.length - 2] = sw1;
        result[result.length - 1] = sw2;
        return result;
    }
}
