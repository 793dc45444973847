/*
 * Checks that an image file can be printed and decodes it. File size, existence, width and height
 * are tested in that order, and the first failing check returns an Error with a readable message.
 * Only a file that passes every check is decoded through the given BitmapLoader.
 */
package io.mpos.accessories.pax.obfuscated

import android.graphics.Bitmap
import io.mpos.shared.CommonResult
import java.io.File

internal class BitmapFileValidator {
    private val maxFileSize = 200000
    private val maxWidth = 800
    private val maxHeight = 800

    fun validate(file: File, bitmapHelper: BitmapLoader = BitmapLoader()): CommonResult<Bitmap, String> {
        // File.length() returns 0 for a missing file, so a missing file passes this check and is
        // reported by the existence check. The limits are inclusive, so exactly 200000 bytes or
        // 800 pixels is accepted.
        if (file.length() > maxFileSize) {
            return CommonResult.Error("This file ${file.name} is too big to print. Max size is $maxFileSize bytes.")
        }

        if (!file.exists()) {
            return CommonResult.Error("Cannot print this file: ${file.name}. File does not exists.")
        }

        val dimensions = bitmapHelper.readImageDimensions(file)
        if (dimensions.first > maxWidth) {
            return CommonResult.Error("Cannot print this file: ${file.name}. Max width is $maxWidth.")
        }

        if (dimensions.second > maxHeight) {
            return CommonResult.Error("Cannot print this file: ${file.name}. Max height is $maxHeight.")
        }

        val bitmap = bitmapHelper.decodeBitmap(file)
        if (bitmap != null) {
            return CommonResult.Success(bitmap)
        } else {
            return CommonResult.Error("Cannot print this file: ${file.name}")
        }
    }
}
