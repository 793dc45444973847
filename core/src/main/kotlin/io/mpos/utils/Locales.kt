@file:JvmName("Locales")

package io.mpos.utils

import java.util.Locale

private val rightToLeftLanguages = setOf("ar", "fa", "he", "iw", "ur", "yi", "ji", "ps", "sd", "ug", "dv")

/**
 * Whether the locale's language is written from right to left.
 */
fun Locale.isRightToLeft(): Boolean = language in rightToLeftLanguages
