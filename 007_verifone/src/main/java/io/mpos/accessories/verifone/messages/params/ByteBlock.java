/*
 * Holds a byte array that starts empty; getBytes returns a copy of it.
 */
package io.mpos.accessories.verifone.messages.params;

public class ByteBlock {
    private byte[] bytes = new byte[0];

    public ByteBlock() {
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
