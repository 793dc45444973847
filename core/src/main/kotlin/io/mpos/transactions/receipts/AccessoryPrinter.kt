package io.mpos.transactions.receipts

/**
 * A printer that a receipt is rendered for: text with size, style and alignment, line feeds, barcodes; [build]
 * gives what the printer takes.
 */
interface AccessoryPrinter {
    enum class Size { SMALL, MEDIUM, LARGE }

    enum class Style { NORMAL, EMPHASIZE, UNDERLINE }

    enum class Align { LEFT, CENTER, RIGHT }

    /** The characters a line holds, for each size. */
    val paperWidths: Map<Size, Int>

    fun text(text: String)

    fun lineFeed()

    fun size(size: Size)

    fun style(style: Style)

    fun align(align: Align)

    fun barcode(type: Int, height: Int, content: String)

    fun eject()

    fun build(): String
}
