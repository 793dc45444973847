/*
 * Models printable content as either preformatted text or a bitmap.
 */
package io.mpos.accessories.pax.obfuscated

import android.graphics.Bitmap

sealed class Printable {
    data class PrintableText(val formattedText: String): Printable()
    data class PrintableBitmap(val bitmap: Bitmap): Printable()
}
