package io.mpos.transactions;

/**
 * A currency by its ISO 4217 code.
 */
public enum Currency {
    CHF,
    EUR,
    GBP,
    JPY,
    SEK,
    USD
}
