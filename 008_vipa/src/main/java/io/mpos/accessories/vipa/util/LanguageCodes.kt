/*
 * Converts between two-letter language codes and the three-letter codes listed in iso3ToIso2, in
 * both directions, for ten fixed languages.
 */
package io.mpos.accessories.vipa.util

import java.util.Locale

private val iso3ToIso2 = hashMapOf(
        "ENG" to "en",
        "POR" to "pt",
        "FRE" to "fr",
        "SPA" to "es",
        "GER" to "de",
        "NOB" to "nb",
        "SWE" to "sv",
        "CAT" to "ca",
        "ITA" to "it",
        "POL" to "pl",
)

private val iso2ToIso3 = iso3ToIso2.entries.associate { (key, value) -> value to key }

internal fun getIso3Code(locale: Locale): String? {
    return iso2ToIso3[locale.language]
}

internal fun parseLocale(languageCode: String): Locale? {
    return when (languageCode.length) {
        2 -> Locale(languageCode)
        // The input is uppercased first, so "ger" becomes "GER" and yields Locale("de"). Codes
        // that are not listed, and inputs of any other length, give null.
        3 -> iso3ToIso2[languageCode.uppercase(Locale.ROOT)]?.let(::Locale)
        else -> null
    }
}
