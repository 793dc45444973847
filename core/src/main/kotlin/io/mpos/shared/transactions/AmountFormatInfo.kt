package io.mpos.shared.transactions

import io.mpos.transactions.Currency
import java.math.BigDecimal

/** On which side of the amount the currency's symbol stands. */
enum class CurrencyFormatSide { LEFT, RIGHT }

/**
 * An amount as a display shows it: the number with all the currency's decimals, the currency's symbol and its side.
 */
data class AmountFormatInfo(val amount: String, val currencySymbol: String, val currencyFormatSide: CurrencyFormatSide)

fun getFormatInfo(currency: CurrencyWrapper, amount: BigDecimal): AmountFormatInfo {
    val symbol = currency.symbol
    val side = if (currency.formatAmountWithSymbol(BigDecimal.ONE).startsWith(symbol)) CurrencyFormatSide.LEFT else CurrencyFormatSide.RIGHT
    return AmountFormatInfo(currency.formatAmount(amount), symbol, side)
}

fun getFormatInfo(amount: BigDecimal, currency: Currency): AmountFormatInfo = getFormatInfo(CurrencyWrapper(currency), amount)
