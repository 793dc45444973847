package io.mpos.transactions.receipts

import io.mpos.transactions.receipts.PrintLayout.Section
import io.mpos.transactions.receipts.PrintLayout.Section.Text

/**
 * The layout of a receipt that the backend made: the merchant, what the receipt is, the amount in large, the
 * status, date and time, then the payment and clearing details as label and value.
 */
class BackendReceiptLayout(val receipt: Receipt) : PrintLayout(sectionsOf(receipt)) {

    private companion object {
        private val large = Text.TextStyle(AccessoryPrinter.Size.LARGE, AccessoryPrinter.Style.EMPHASIZE)

        fun sectionsOf(receipt: Receipt): List<Section> {
            val sections = mutableListOf<Section>()
            val header = receipt.merchantDetails.map { it.value } +
                listOfNotNull(receipt.receiptType, receipt.transactionType, receipt.subject).map { it.value }
            sections += Text.Paragraph(header, align = AccessoryPrinter.Align.CENTER)
            sections += Text.BlankLine
            receipt.amountAndCurrency?.let { sections += Text.Paragraph(listOf(it.value), large, AccessoryPrinter.Align.CENTER) }
            receipt.statusText?.let { sections += Text.Paragraph(listOf(it.value), align = AccessoryPrinter.Align.CENTER) }
            sections += Text.BlankLine
            val details = listOfNotNull(receipt.date, receipt.time) + receipt.paymentDetails + receipt.clearingDetails
            sections += Text.LabelValue(details.map { Text.LabelValueWithStyle(it.label) to Text.LabelValueWithStyle(it.value) })
            sections += Section.Eject
            return sections
        }
    }
}
