package io.mpos.specs.bertlv.mapped;

/**
 * A primitive object of a known tag whose value is compressed numeric (EMV format cn: BCD digits, left justified,
 * padded with F); as string it is the digits without the padding.
 */
public abstract class MappedCompressedNumericTlv extends MappedBinaryTlv {

    protected MappedCompressedNumericTlv(byte[] tagBytes, byte[] value) {
        super(tagBytes, value);
    }

    @Override
    public String getValueAsString() {
        return super.getValueAsString().replaceAll("F+$", "");
    }
}
