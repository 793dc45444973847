package io.mpos.shared.transactions;

import io.mpos.transactions.Currency;
import io.mpos.transactions.DccDetails;

import java.math.BigDecimal;

/**
 * A transaction as the interaction questions see it: its amount, currency and currency conversion offer.
 */
public interface BaseTransaction {

    BigDecimal getAmount();

    Currency getCurrency();

    DccDetails getDccDetails();
}
