package io.mpos.shared.workflows.util;

import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.EnumSet;

/**
 * Whether the cardholder may choose another way to pay instead of presenting a card.
 */
public final class ConsumerChoiceHelper {

    private ConsumerChoiceHelper() {
    }

    /**
     * Only for a charge, and only if the provider's behaviour allows it.
     */
    public static boolean isConsumerChoiceEnabled(EnumSet<ProcessingOptions.Behavior> behavior, DefaultTransaction transaction) {
        return behavior != null && behavior.contains(ProcessingOptions.Behavior.CONSUMER_CHOICE)
                && !transaction.getType().isRefund();
    }
}
