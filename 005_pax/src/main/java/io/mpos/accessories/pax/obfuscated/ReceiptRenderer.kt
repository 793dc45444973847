/*
 * Turns receipt layout sections into printer calls and returns what the printer builds. Text is
 * word-wrapped to the paper width that the printer reports for each text size. StyleState caches
 * alignment, style and size so the printer is only told about changes. resetLine ends each printed
 * line and clears that cache, so every new line sends its formatting again. In label/value rows
 * the two parts swap sides when the default locale is right-to-left.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.transactions.receipts.AccessoryPrinter
import io.mpos.transactions.receipts.PrintLayout.Section
import io.mpos.transactions.receipts.PrintLayout.Section.Text.TextStyle
import io.mpos.utils.isRightToLeft
import java.util.Locale

class ReceiptRenderer(private val printer: AccessoryPrinter) {

    private val styleState = StyleState()

    /**
     * Each setter calls the printer only for a non-null value that differs from the cached one;
     * null clears the cache with no printer call, so the next non-null value is always sent.
     */
    inner class StyleState {
        private var currentAlign: AccessoryPrinter.Align? = null
            set(value) {
                printer.apply {
                    if(value != null && value != field) {
                        align(value)
                    }
                }
                field = value
            }
        private var currentStyle: AccessoryPrinter.Style? = null
            set(value) {
                printer.apply {
                    if(value != null && value != field) {
                        style(value)
                    }
                }
                field = value
            }
        private var currentSize: AccessoryPrinter.Size? = null
            set(value) {
                printer.apply {
                    if(value != null && value != field) {
                        size(value)
                    }
                }
                field = value
            }

        fun setSize(size: AccessoryPrinter.Size?) {
            this.currentSize = size
        }

        fun setStyle(style: AccessoryPrinter.Style?) {
            this.currentStyle = style
        }

        fun setAlign(align: AccessoryPrinter.Align?) {
            this.currentAlign = align
        }
    }

    /**
     * Clearing the cache after the line feed forces the next line to re-send align, size and
     * style.
     */
    private fun resetLine() {
        printer.lineFeed()
        styleState.setStyle(null)
        styleState.setSize(null)
        styleState.setAlign(null)
    }

    private fun printLabelValue(labelValues: Pair<Section.Text.LabelValueWithStyle, Section.Text.LabelValueWithStyle>) {

        val currentLocale = Locale.getDefault()
        val isCurrentLocaleRightToLeft = currentLocale.isRightToLeft()

        // In a right-to-left locale the label goes right and the value left; no line feed
        // separates them, so both start on the same line.
        printText(labelValues.first.textStyle, labelValues.first.value, if (isCurrentLocaleRightToLeft) AccessoryPrinter.Align.RIGHT else AccessoryPrinter.Align.LEFT)
        printText(labelValues.second.textStyle, labelValues.second.value, if (isCurrentLocaleRightToLeft) AccessoryPrinter.Align.LEFT else AccessoryPrinter.Align.RIGHT)
    }

    private fun printText(textStyle: TextStyle, text: String, align: AccessoryPrinter.Align) {
        // Widths are looked up per text size; a size without an entry throws instead of printing.
        val width =
            printer.paperWidths[textStyle.size] ?: throw IllegalStateException("No paper width found for size ${textStyle.size}")

        // Every wrapped line after the first begins with a line feed and a cache reset, so the
        // formatting below is sent again for each line.
        wrapText(text, align, width).forEachIndexed { index, s ->
            if (index != 0) {
                // not the first iteration, we are processing subsequent lines now
                resetLine()
            }

            styleState.setAlign(align)
            styleState.setSize(textStyle.size)
            styleState.setStyle(textStyle.style)
            printer.text(s)
        }
    }

    private fun wrapText(text: String, align: AccessoryPrinter.Align, width: Int): List<String> {
        val words = text.split(' ')
        val chunkedWords = mutableListOf<String>()
        words.forEach {
            chunkedWords.addAll(
                it.chunkWord(
                    width,
                    align
                )
            )
        }

        // The fold starts with one empty line, so empty text still yields a single empty line.
        val wrappedText = chunkedWords.fold(mutableListOf(StringBuilder())) { acc, word ->
            acc.appendWrapped(word, width)
            acc
        }

        return wrappedText.map { it.toString() }
    }

    /**
     * splits the String into chunks that at most have the length of [width]; if the [align] is CENTER/RIGHT,
     * chunks of half its length are used when that half is shorter than [width].
     */
    private fun String.chunkWord(
        width: Int,
        align: AccessoryPrinter.Align
    ): List<String> {
        // Example with width 10 and a 15-character word: LEFT gives chunks of 10 and 5; CENTER or
        // RIGHT uses 15/2 = 7, giving 7, 7 and 1.
        return if (length > width) {
            if(align == AccessoryPrinter.Align.CENTER || align == AccessoryPrinter.Align.RIGHT) {
                // try to divide text so that we have approximately equal line widths
                if(length / 2 < width) {
                    chunked(length / 2)
                } else {
                    chunked(width)
                }
            } else {
                chunked(width)
            }
        } else {
            listOf(this)
        }
    }

    /**
     * appends the [word] to the last String in the receiver list as long as it doesn't exceed the [width]. The [word]
     * is separated with a WhiteSpace if the String isn't empty.
     */
    private fun MutableList<StringBuilder>.appendWrapped(
        word: String,
        width: Int
    ): MutableList<StringBuilder> {
        val lineText = last()
        // Chunks of one word are treated like separate words, so the 7, 7, 1 chunks wrap to "7
        // chars" and "7 chars" plus a space plus the last one (9 ≤ 10).
        val text = if (lineText.isEmpty()) word else " $word"
        if (lineText.length + text.length <= width) {
            lineText.append(text)
        } else {
            // A word that does not fit starts a new line without a leading space; chunkWord has
            // already cut it to at most width.
            add(StringBuilder(word))
        }
        return this
    }


    fun render(sections: List<Section>): String {
        sections.forEach {
            when(it) {
                is Section.Text.BlankLine -> printer.lineFeed()
                is Section.Eject -> printer.eject()
                is Section.Text.LabelValue -> {
                    // Each label/value pair is closed with its own line feed and cache reset.
                    it.content.forEach { printLabelValue(it); resetLine() }
                }
                is Section.Text.Paragraph -> { it.lines.forEach { s ->  printText(it.textStyle, s, it.align); resetLine() } }
                is Section.Barcode -> printer.barcode(BarcodeTypeMapper.toPaxBarcodeType(it.type), it.type.blockSize, it.content)
                is Section.Image -> Unit // images are printed as bitmaps, apart from the text (ReceiptSectionRenderer)
            }
        }
        return printer.build()
    }


}
