package io.mpos.shared.transactions

import io.mpos.transactions.Currency
import java.math.BigDecimal

/** An amount in its currency. */
data class TransactionAmount(val amount: BigDecimal, val currency: Currency)
