package io.mpos.accessories.vipa.util;

import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;

/**
 * Creates a {@link CurrencyWrapper} for a given {@link Currency}.
 */
public interface CurrencyWrapperFactory {
    /**
     * Implementations decide how the wrapper is built for each currency.
     */
    CurrencyWrapper create(Currency currency);
}
