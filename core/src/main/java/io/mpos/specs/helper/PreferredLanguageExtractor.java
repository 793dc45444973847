package io.mpos.specs.helper;

import io.mpos.specs.bertlv.PrimitiveTlv;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages that the card prefers, from its Language Preference (5F2D): up to four ISO 639-1 codes, in order.
 */
public final class PreferredLanguageExtractor {

    private PreferredLanguageExtractor() {
    }

    /**
     * The languages in the card's order, each with the issuer's country (5F28, ISO 3166 numeric) left aside; an
     * empty list if the card names none.
     */
    public static List<String> extract(PrimitiveTlv languageTag, PrimitiveTlv countryTag) {
        List<String> languages = new ArrayList<>();
        if (languageTag == null || languageTag.getValue() == null) {
            return languages;
        }
        String codes = new String(languageTag.getValue(), StandardCharsets.ISO_8859_1);
        for (int i = 0; i + 2 <= codes.length(); i += 2) {
            String language = codes.substring(i, i + 2).toLowerCase(Locale.ROOT);
            if (language.chars().allMatch(Character::isLetter) && !languages.contains(language)) {
                languages.add(language);
            }
        }
        return languages;
    }
}
