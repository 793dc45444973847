package io.mpos.accessories.verifone.enums;

public class ByteHolder {

    private byte[] bytes;

    public byte[] getBytes() {
        return bytes.clone();
    }
}
