/*
 * Returns either every printable in layout order or the first image validation error.
 * renderSections picks a renderer from each group's first section, which is enough because
 * groupSections never puts an image together with another section.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.shared.map
import io.mpos.shared.CommonResult
import io.mpos.transactions.receipts.PrintLayout

/**
 * Groups consecutive sections of the layout so that every image section stands alone,
 * then renders each group into a printable item, keeping the order of the layout.
 */
internal class ReceiptSectionRenderer(
    private val printLayout: PrintLayout,
    private val receiptBitmapFactory: BitmapFileValidator = BitmapFileValidator(),
    private val receiptTextFactory: ReceiptRenderer = ReceiptRenderer(PaxAccessoryPrinter()),
) {

    // Turn the layout into printable bits
    fun renderSections() : CommonResult<List<Printable>, String> {
        val groupedSections = groupSections()
        // The return inside this lambda exits renderSections, so one failed image makes the whole
        // result that error.
        val printables = groupedSections.map { group ->
            // Image sections should be rendered as a standalone bitmap
            when (val section = group.first()) {
                is PrintLayout.Section.Image -> {
                    val result = receiptBitmapFactory.validate(section.file).map { bitmap ->
                        Printable.PrintableBitmap(bitmap)
                    }
                    when (result) {
                        is CommonResult.Success -> result.value
                        is CommonResult.Error -> return result
                    }
                }
                is PrintLayout.Section.Barcode,
                is PrintLayout.Section.Text-> {
                    val renderedReceiptBitmap = receiptTextFactory.render(group)
                    Printable.PrintableText(renderedReceiptBitmap)
                }
            }
        }
        return CommonResult.Success(printables)
    }

    private fun groupSections(): Collection<List<PrintLayout.Section>> {
        // A group starts, keyed by its first index, at the first section, after an image or at an
        // image. For example, Text, Text, Image, Text folds to (0,[]), (0,[T0]), (0,[T0,T1]),
        // (2,[I2]), (3,[T3]).
        val grouped : List<Pair<Int, List<PrintLayout.Section>>> = printLayout.fields.runningFoldIndexed(Pair(0, emptyList<PrintLayout.Section>())) { index, accumulator, section ->
            val (currentKey, currentList) = accumulator
            if (currentList.isEmpty() || currentList.last() is PrintLayout.Section.Image || section is PrintLayout.Section.Image) {
                Pair(index, listOf(section))
            } else {
                Pair(currentKey, currentList + section)
            }
        }
        // drop(1) removes the seed, so an empty layout gives no groups. toMap keeps each key's
        // last and longest list in first-seen order, here {0:[T0,T1], 2:[I2], 3:[T3]}.
        return grouped.drop(1).toMap().values
    }

}
