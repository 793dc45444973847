package io.mpos.specs.bertlv.mapped;

/**
 * A primitive object of a known tag whose value is letters and digits (EMV format an).
 */
public abstract class MappedAlphanumericTlv extends MappedAlphanumericSpecialTlv {

    protected MappedAlphanumericTlv(byte[] tagBytes, byte[] value) {
        super(tagBytes, value);
    }
}
