package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.PrimitiveTlv;

import java.nio.charset.StandardCharsets;

/**
 * A primitive object of a known tag whose value is text (EMV format ans); as string it is the text.
 */
public abstract class MappedAlphanumericSpecialTlv extends PrimitiveTlv {

    protected MappedAlphanumericSpecialTlv(byte[] tagBytes, byte[] value) {
        super(tagBytes, value);
    }

    public String getValueAsString() {
        return new String(value, StandardCharsets.ISO_8859_1);
    }

    public abstract String getDescription();
}
