package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Issuer Script Results (9F5B) of the scripts of template 71. The VIPA terminal reports them under its own tag
 * (DF5B, its choice beside the EMV tag; no document was at hand), which the host puts back under 9F5B.
 */
public final class TagIssuerScriptResults1 extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F5B);
    public static final byte[] VIPA_TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDF5B);

    /**
     * The results of the terminal's own tag, under 9F5B.
     */
    public TagIssuerScriptResults1(PrimitiveTlv vipaResults) {
        super(TAG_BYTES, vipaResults.getValue());
    }

    @Override
    public String getDescription() {
        return "Issuer Script Results";
    }
}
