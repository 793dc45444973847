/*
 * Base type: each subclass builds its bytes in toBytes, and the secure-channel byte is 0 unless a
 * subclass overrides the getter.
 */
package io.mpos.accessories.verifone.messages.commands;

public abstract class VerifoneCommand {
    private byte secureChannel = 0;

    public abstract byte[] toBytes();

    public byte getSecureChannel() {
        return secureChannel;
    }
}
