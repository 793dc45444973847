/*
 * The two modes a transaction can have: online or offline.
 */
package io.mpos.transactions;

public enum TransactionMode {
    ONLINE,
    OFFLINE
}
