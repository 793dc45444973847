/*
 * Builds tag 5F2D as an alphanumeric TLV from a language code string. The tag is the same as in
 * TagApplicationPreferredLanguages, which holds it as binary.
 */
package io.mpos.specs.emv;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagSelectLanguage extends MappedAlphanumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x5F2D);

    private TagSelectLanguage(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @param language the language's ISO 639-2 code as the terminal takes it, e.g. "ENG"
     */
    public static TagSelectLanguage create(String language) {
        // The string goes through EnDecodeHelper.toAscii, and the resulting bytes become the
        // value.
        return new TagSelectLanguage(EnDecodeHelper.toAscii(language));
    }

    @Override
    public String getDescription() {
        return "Language Preference";
    }
}
