/*
 * Holds a byte array that starts out empty and hands callers copies of it through getBytes.
 */
package io.mpos.accessories.verifone.enums;

public class ByteHolder {

    private byte[] bytes = new byte[0];

    public byte[] getBytes() {
        return bytes.clone();
    }
}
