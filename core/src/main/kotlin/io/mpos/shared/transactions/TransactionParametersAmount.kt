@file:JvmName("TransactionParametersAmount")

package io.mpos.shared.transactions

import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal

/**
 * The amount a tip is reckoned on.
 */
fun getTransactionAmount(transactionParameters: TransactionParameters): BigDecimal = transactionParameters.amount
