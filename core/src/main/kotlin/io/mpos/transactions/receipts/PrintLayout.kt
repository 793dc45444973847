package io.mpos.transactions.receipts

import java.io.File

/**
 * What a printout holds, section by section.
 */
open class PrintLayout(val fields: List<Section>) {

    sealed class Section {

        sealed class Text : Section() {
            data class TextStyle(
                val size: AccessoryPrinter.Size = AccessoryPrinter.Size.MEDIUM,
                val style: AccessoryPrinter.Style = AccessoryPrinter.Style.NORMAL,
            )

            data class LabelValueWithStyle(val value: String, val textStyle: TextStyle = TextStyle())

            object BlankLine : Text()

            /** Lines of a label on the left and its value on the right. */
            data class LabelValue(val content: List<Pair<LabelValueWithStyle, LabelValueWithStyle>>) : Text()

            data class Paragraph(
                val lines: List<String>,
                val textStyle: TextStyle = TextStyle(),
                val align: AccessoryPrinter.Align = AccessoryPrinter.Align.LEFT,
            ) : Text()
        }

        /** Pushes the paper out. */
        object Eject : Text()

        data class Barcode(val type: Type, val content: String) : Section() {
            /** The barcode's kind and the height it is printed with. */
            enum class Type(val blockSize: Int) { CODE39(80), CODE128(80), EAN13(80), EAN128(80), PDF417(120), QRCODE(200) }
        }

        /** An image file. */
        data class Image(val file: File) : Section()
    }
}
