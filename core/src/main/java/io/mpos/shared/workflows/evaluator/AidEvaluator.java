package io.mpos.shared.workflows.evaluator;

/**
 * Decides which of a card's applications the transaction uses, by its AID.
 */
public interface AidEvaluator {

    /**
     * @return whether the application with this AID may be used
     */
    boolean isAllowed(byte[] aid);
}
