/*
 * Default CurrencyWrapperFactory that wraps each given currency in a new CurrencyWrapper and keeps
 * no state.
 */
package io.mpos.accessories.vipa.util;

import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;

public final class DefaultCurrencyWrapperFactory implements CurrencyWrapperFactory {
    @Override
    public CurrencyWrapper create(Currency currency) {
        return new CurrencyWrapper(currency);
    }
}
