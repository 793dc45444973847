package io.mpos.transactions.parameters

import io.mpos.transactions.Currency
import java.math.BigDecimal

/**
 * What a transaction is to be: its amount and currency.
 */
data class TransactionParameters(val amount: BigDecimal, val currency: Currency)
