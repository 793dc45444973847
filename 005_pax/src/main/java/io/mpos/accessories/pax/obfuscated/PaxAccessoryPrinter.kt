/*
 * Implements AccessoryPrinter by forwarding each call to a PosLinkPrinterFormatter that
 * accumulates the receipt content. Sizes and alignments map one-to-one onto formatter commands. Of
 * the styles, only EMPHASIZE adds a command (invert), and any style other than NORMAL or EMPHASIZE
 * just logs a warning. build returns the accumulated text and then empties the formatter.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.PosLinkApiWrapper
import io.mpos.accessories.pax.poslink.api.PosLinkPrinterFormatter
import io.mpos.logger.logWarn
import io.mpos.transactions.receipts.AccessoryPrinter

/**
 * The default formatter comes from PosLinkApiWrapper, and a caller can pass another.
 */
class PaxAccessoryPrinter(private val formatter: PosLinkPrinterFormatter = PosLinkApiWrapper.createPrinterFormatter()): AccessoryPrinter {

    private val logTag = "PaxPrinter"

    override fun text(text: String) {
        formatter.addContent(text)
    }

    override fun lineFeed() {
        formatter.addLineSeparator()
    }

     override fun size(size: AccessoryPrinter.Size) {
        when (size) {
            AccessoryPrinter.Size.SMALL -> formatter.addSmallFont()
            AccessoryPrinter.Size.MEDIUM -> formatter.addNormalFont()
            AccessoryPrinter.Size.LARGE -> formatter.addBigFont()
        }
    }

     override fun style(style: AccessoryPrinter.Style) {
        when (style) {
            // NORMAL adds no formatter command.
            AccessoryPrinter.Style.NORMAL -> {
            }
            AccessoryPrinter.Style.EMPHASIZE -> formatter.addInvert()
            else -> logWarn(logTag, "Pax does not support this type of font:${style}")
        }
    }

    override fun align(align: AccessoryPrinter.Align) {
        when (align) {
            AccessoryPrinter.Align.LEFT -> formatter.addLeftAlign()
            AccessoryPrinter.Align.CENTER -> formatter.addCenterAlign()
            AccessoryPrinter.Align.RIGHT -> formatter.addRightAlign()
        }
    }

    override fun barcode(type: Int, height: Int, content: String) {
        formatter.addBarcode(type, height, content)
    }

    override fun eject() {
        // With the inclusive range in feedLines, this emits six line feeds.
        feedLines(5) // Push paper out of printer manually
    }

    override fun build(): String {
        val content = formatter.build()
        // Clearing after each build means the next receipt does not repeat the previous content.
        formatter.clear()
        return content
    }

    private fun feedLines(lines: Int) {
        // The range 0..lines includes both ends, so lines + 1 feeds are added, for example 6 when
        // lines is 5.
        for (i in 0..lines) {
            lineFeed()
        }
    }

    /**
     * There is one value per size, and the values fall as the font grows: 36, 30, 25.
     */
    override val paperWidths = DEFAULT_PAPER_WIDTHS

    companion object {
        private val DEFAULT_PAPER_WIDTHS = mapOf(
                AccessoryPrinter.Size.SMALL to 36,
                AccessoryPrinter.Size.MEDIUM to 30,
                AccessoryPrinter.Size.LARGE to 25
        )
    }
}
