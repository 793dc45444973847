/*
 * Builds string parameter maps for HTML display templates and picks the template file for each
 * standard display type. putAmount asks getFormatInfo for a formatted amount and symbol, then
 * applyCurrencyFormat writes the symbol's side and style into the same map. buildTemplateParams
 * starts from that amount map and adds type-specific keys: a card-technology list and a message
 * for PresentCard, or an image and a description for the other types.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.shared.accessories.modules.DisplayHtmlData
import io.mpos.shared.accessories.modules.DisplayHtmlDataType
import io.mpos.shared.transactions.AmountFormatInfo
import io.mpos.shared.transactions.CurrencyFormatSide
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.getFormatInfo
import io.mpos.transactions.Currency
import java.math.BigDecimal

/**
 * Mutates and returns the receiver. Exactly one of currency_left or currency_right is set, so the
 * key name tells the template which side the symbol goes on. A three-character symbol such as
 * "CHF" gives style "long", and a one-character symbol gives "short".
 */
fun MutableMap<String, String>.applyCurrencyFormat(amountFormat: AmountFormatInfo): Map<String, String> {
    val symbolPos = when (amountFormat.currencyFormatSide) {
        CurrencyFormatSide.LEFT -> "currency_left"
        CurrencyFormatSide.RIGHT -> "currency_right"
    }
    return also {
        it[symbolPos] = amountFormat.currencySymbol
        it["currency_style"] = if (amountFormat.currencySymbol.length > 1) "long" else "short"
    }
}

private fun MutableMap<String, String>.putAmount(currency: Currency?, amount: BigDecimal?): MutableMap<String, String> {
    // If either value is null, no amount or currency keys are added and the map comes back
    // unchanged, so templates must cope with these keys being missing.
    if (currency != null && amount != null) {
        getFormatInfo(
            CurrencyWrapper(currency),
            amount
        ).also { amountFormat ->
            put("amount", amountFormat.amount)
            applyCurrencyFormat(amountFormat)
        }
    }
    return this
}

/**
 * Returns a new map on each call, so callers never share state through it.
 */
internal fun buildAmountMap(currency: Currency?, amount: BigDecimal?): Map<String, String> = mutableMapOf<String, String>().putAmount(currency, amount)

private fun String.hasContent() =  isNotBlank()

private fun String.flattenNewlines() = replace("\n", " ")

/**
 * Processing, Approved and Declined share one status template and are told apart only by the image
 * and description that buildTemplateParams puts in.
 */
internal fun DisplayHtmlDataType.StandardType.getTemplateFile(): String = when (this) {
    is DisplayHtmlDataType.StandardType.RemoveCard -> "remove_card.html"
    is DisplayHtmlDataType.StandardType.PresentCard -> "mapp/present_card.html"
    is DisplayHtmlDataType.StandardType.Processing,
    is DisplayHtmlDataType.StandardType.ResultType.Approved,
    is DisplayHtmlDataType.StandardType.ResultType.Declined -> "payment_status.html"
}

internal fun DisplayHtmlDataType.StandardType.buildTemplateParams(data: DisplayHtmlData): Map<String, String> =
    mutableMapOf<String, String>().apply {
        putAmount(currency, amount)

        // For PresentCard, text index 2 lists the card technologies and index 1 holds the message,
        // so the positions in data.text carry meaning.
        if (this@buildTemplateParams is DisplayHtmlDataType.StandardType.PresentCard) {
            put("ui_version", "v2")
            // With text[2] = "Swipe|Insert|Present", the lowercased tokens map to swipe, chip and
            // tap objects, and List.toString gives "[{"key":"swipe"}, {"key":"chip"},
            // {"key":"tap"}]". Unknown tokens are dropped, and a missing entry splits to [""],
            // which gives "[]".
            put(
                "select_card_technology",
                (data.text?.getOrNull(2) ?: "")
                    .lowercase()
                    .split("|")
                    .mapNotNull {
                        when (it) {
                            "swipe" -> "{\"key\":\"swipe\"}"
                            "insert" -> "{\"key\":\"chip\"}"
                            "present" -> "{\"key\":\"tap\"}"
                            else -> null
                        }
                    }
                    .toString()
            )
            // Newlines become spaces so the message stays on one line inside the JSON string. If
            // index 1 is missing, the literal text "[]" is used as the message.
            put("messages", "[{\"text\":\"" + (data.text?.getOrNull(1) ?: "[]").replace("\n", " ") + "\"}]")
        } else {
            // The PresentCard case cannot be reached in this else branch, but it keeps the when
            // exhaustive.
            put("image", when (this@buildTemplateParams) {
                is DisplayHtmlDataType.StandardType.Processing -> "processing.gif"
                is DisplayHtmlDataType.StandardType.PresentCard -> ""
                is DisplayHtmlDataType.StandardType.ResultType.Approved -> "success-paused.gif"
                is DisplayHtmlDataType.StandardType.ResultType.Declined -> "error-paused.gif"
                is DisplayHtmlDataType.StandardType.RemoveCard -> "remove-card.gif"
            })
            // RemoveCard uses its own removeCardText. The other types take the first two text
            // entries, drop nulls and blank strings, flatten newlines and join them with "\n". For
            // example, ["Declined", " "] gives "Declined", and a null text list gives "".
            put("description", when(this@buildTemplateParams) {
                is DisplayHtmlDataType.StandardType.RemoveCard -> removeCardText?.replace("\n", " ")
                else -> data.text?.take(2)?.filterNotNull()?.filter { it.hasContent()}?.map { it.flattenNewlines() }?.joinToString("\n")
            } ?: "")
        }
}
