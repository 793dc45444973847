package io.mpos.accessories.verifone.messages.params;

public class ByteBlock {
    private byte[] bytes;

    public ByteBlock() {
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
