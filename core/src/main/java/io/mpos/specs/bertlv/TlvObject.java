package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A BER-TLV data object: its tag bytes, and a value that is either raw bytes ({@link PrimitiveTlv})
 * or a list of nested objects ({@link ConstructedTlv}).
 */
public abstract class TlvObject {

    protected byte[] tagBytes;

    protected TlvObject(byte[] tagBytes) {
        this.tagBytes = tagBytes;
    }

    public byte[] getTagBytes() {
        return tagBytes;
    }

    public boolean hasThisTag(byte[] tag) {
        return Arrays.equals(tagBytes, tag);
    }

    /**
     * The tag class: the two top bits of the first tag byte (0 universal, 1 application, 2 context-specific, 3 private).
     */
    public byte getTagClass() {
        return (byte) ((tagBytes[0] >> 6) & 0x03);
    }

    /**
     * The object itself if it has the tag, for wrapping it into a mapped class.
     *
     * @throws IllegalArgumentException if it has another tag
     */
    protected static <T extends TlvObject> T requireTag(T tlv, byte[] tag) {
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must be " + ByteHelper.toHexString(tag) + " but is " + ByteHelper.toHexString(tlv.getTagBytes()));
        }
        return tlv;
    }

    public boolean isConstructed() {
        return this instanceof ConstructedTlv;
    }

    public boolean isPrimitive() {
        return this instanceof PrimitiveTlv;
    }

    /**
     * The value field's bytes: the raw value, or the nested objects serialized one after another.
     */
    public abstract byte[] getValueBytes();

    public byte[] serialize() {
        byte[] value = getValueBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(tagBytes);
        out.writeBytes(encodeLength(value.length));
        out.writeBytes(value);
        return out.toByteArray();
    }

    /**
     * Parses the first BER-TLV object in the data.
     */
    public static TlvObject deserialize(byte[] data) {
        return parse(data, new int[]{0});
    }

    /**
     * Parses the BER-TLV object at the buffer's position, and moves the position past it.
     */
    public static TlvObject deserialize(ByteBuffer buffer) {
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        int[] pos = {0};
        TlvObject tlv = parse(data, pos);
        buffer.position(buffer.position() + pos[0]);
        return tlv;
    }

    /**
     * Parses all BER-TLV objects that stand one after another in the data.
     */
    public static List<TlvObject> deserializeList(byte[] data) {
        List<TlvObject> result = new ArrayList<>();
        int[] pos = {0};
        while (pos[0] < data.length) {
            result.add(parse(data, pos));
        }
        return result;
    }

    static byte[] encodeLength(int length) {
        if (length < 0x80) {
            return new byte[]{(byte) length};
        }
        byte[] bytes = ByteHelper.intToStrippedByteArray(length);
        byte[] result = new byte[bytes.length + 1];
        result[0] = (byte) (0x80 | bytes.length);
        System.arraycopy(bytes, 0, result, 1, bytes.length);
        return result;
    }

    private static TlvObject parse(byte[] data, int[] pos) {
        int start = pos[0];
        int p = start;
        if ((data[p++] & 0x1F) == 0x1F) {
            while ((data[p++] & 0x80) != 0) {
                // subsequent tag bytes follow while bit 8 is set
            }
        }
        byte[] tag = Arrays.copyOfRange(data, start, p);
        int length = data[p++] & 0xFF;
        if (length > 0x80) {
            int count = length & 0x7F;
            if (count > 3) {
                throw new IllegalArgumentException("Length of " + count + " bytes is not supported");
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (data[p++] & 0xFF);
            }
        } else if (length == 0x80) {
            throw new IllegalArgumentException("Indefinite length is not supported");
        }
        if (p + length > data.length) {
            throw new IllegalArgumentException("Value of tag " + ByteHelper.toHexString(tag) + " exceeds the data");
        }
        byte[] value = Arrays.copyOfRange(data, p, p + length);
        pos[0] = p + length;
        if ((tag[0] & 0x20) != 0) {
            ConstructedTlv constructed = new ConstructedTlv(tag);
            constructed.addItems(deserializeList(value));
            return constructed;
        }
        return new PrimitiveTlv(tag, value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TlvObject && Arrays.equals(serialize(), ((TlvObject) o).serialize());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(serialize());
    }
}
