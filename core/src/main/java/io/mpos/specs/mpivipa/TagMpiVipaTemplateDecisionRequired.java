/*
 * Constructed BER-TLV template of tag 0xE2, described as "Decision Required Template". Its items
 * are the objects passed to its private constructor, so only this class can create one.
 */
package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagMpiVipaTemplateDecisionRequired extends AbstractMappedConstructedTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xE2);

    private TagMpiVipaTemplateDecisionRequired(TlvObject... items) {
        super(TAG_BYTES, items);
    }

    @Override
    public String getDescription() {
        return "Decision Required Template";
    }
}
