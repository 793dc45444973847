package io.mpos.transactions.actionresponse;

/**
 * The answer to a transaction action that a caller hands back to the accessory.
 */
public interface TransactionActionResponse {
}
