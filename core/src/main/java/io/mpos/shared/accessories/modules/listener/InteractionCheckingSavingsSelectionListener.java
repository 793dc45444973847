package io.mpos.shared.accessories.modules.listener;

/**
 * Answers the question whether the cardholder pays from the checking or the savings account.
 */
public interface InteractionCheckingSavingsSelectionListener {
}
