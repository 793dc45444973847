package io.mpos.shared.workflows.evaluator;

/**
 * Decides, for the application (AID) that a card offers, whether the transaction may use it.
 */
public interface AidEvaluator {

    boolean isAllowed(byte[] applicationIdentifier);
}
