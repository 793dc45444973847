/*
 * Holds tag 5F2D as a binary TLV, the tag that TagSelectLanguage fills with text; its only
 * constructor is private.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagApplicationPreferredLanguages extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x5F2D);

    private TagApplicationPreferredLanguages(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Language Preference";
    }
}
