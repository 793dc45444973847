package io.mpos.shared.transactions;

import io.mpos.transactions.TransactionStatus;

/**
 * What every transaction has: its status.
 */
public interface BaseTransaction {

    TransactionStatus getStatus();
}
