/*
 * Base for command objects that turn themselves into bytes, with a secure channel byte that
 * defaults to zero.
 */
package io.mpos.accessories.verifone.command;

public abstract class BaseCommand {

    private byte secureChannel = 0;

    public abstract byte[] buildCommand();

    public byte getSecureChannel() { return this.secureChannel; }
}
