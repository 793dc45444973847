package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.helper.EnDecodeHelper;

/**
 * A primitive object of a known tag whose value is text (EMV format ans); as string it is the text.
 */
public abstract class MappedAlphanumericSpecialTlv extends PrimitiveTlv {

    protected MappedAlphanumericSpecialTlv(byte[] tagBytes, byte[] value) {
        super(tagBytes, value);
    }

    public String getValueAsString() {
        return EnDecodeHelper.fromISOLatin1(value);
    }

    public abstract String getDescription();
}
