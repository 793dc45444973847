package io.mpos.specs.helper;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the card's Language Preference (5F2D): up to four ISO 639-1 codes of two letters, in order of preference.
 */
public final class PreferredLanguageExtractor {

    private static final byte[] LANGUAGE_PREFERENCE = ByteHelper.intToStrippedByteArray(0x5F2D);

    private PreferredLanguageExtractor() {
    }

    /**
     * @return the card's languages, or an empty list if it gives none
     */
    public static List<Locale> extract(TlvObject tlv) {
        List<Locale> locales = new ArrayList<>();
        PrimitiveTlv preference = TagExtractor.extractFirstPrimitive(LANGUAGE_PREFERENCE, tlv);
        if (preference != null) {
            String codes = EnDecodeHelper.fromAscii(preference.getValue());
            for (int i = 0; i + 2 <= codes.length(); i += 2) {
                locales.add(new Locale(codes.substring(i, i + 2).toLowerCase(Locale.ROOT)));
            }
        }
        return locales;
    }
}
