/*
 * Reads image files with Android's BitmapFactory, either only their pixel size or the whole
 * decoded bitmap.
 */
package io.mpos.accessories.pax.obfuscated

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

internal class BitmapLoader {

    fun readImageDimensions(file: File): Pair<Int, Int> {
        val options = BitmapFactory.Options()
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        return Pair(options.outWidth, options.outHeight)
    }


    /**
     * Returns null when the file cannot be decoded as an image.
     */
    fun decodeBitmap(file: File): Bitmap? {
        return BitmapFactory.decodeFile(file.absolutePath)
    }
}
