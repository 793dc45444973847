package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;

/**
 * A constructed object of a known tag, with a description of what it holds.
 */
public abstract class AbstractMappedConstructedTlv extends ConstructedTlv {

    protected AbstractMappedConstructedTlv() {
        this(null);
    }

    protected AbstractMappedConstructedTlv(byte[] tagBytes, TlvObject... items) {
        super(tagBytes, items);
    }

    public abstract String getDescription();
}
