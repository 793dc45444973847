package io.mpos.specs.helper;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationPreferredLanguages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the card's Language Preference (5F2D): up to four ISO 639-1 codes of two letters, in order of preference.
 */
public final class PreferredLanguageExtractor {

    private PreferredLanguageExtractor() {
    }

    /**
     * @return the card's languages, as {@link #extract(PrimitiveTlv, PrimitiveTlv)} reads them, or an empty list if
     * it gives none
     */
    public static List<Locale> extract(TlvObject tlv) {
        List<Locale> locales = new ArrayList<>();
        for (String language : extract(TagExtractor.extractFirstPrimitive(TagApplicationPreferredLanguages.TAG_BYTES, tlv), null)) {
            locales.add(new Locale(language));
        }
        return locales;
    }

    /**
     * The languages of the card's Language Preference (5F2D) as ISO 639-1 codes, in the card's order; the issuer's
     * country is left aside. An empty list if the card names none.
     */
    public static List<String> extract(PrimitiveTlv languageTag, PrimitiveTlv countryTag) {
        List<String> languages = new ArrayList<>();
        if (languageTag == null || languageTag.getValue() == null) {
            return languages;
        }
        String codes = EnDecodeHelper.fromISOLatin1(languageTag.getValue());
        for (int i = 0; i + 2 <= codes.length(); i += 2) {
            String language = codes.substring(i, i + 2).toLowerCase(Locale.ROOT);
            if (language.chars().allMatch(Character::isLetter) && !languages.contains(language)) {
                languages.add(language);
            }
        }
        return languages;
    }
}
