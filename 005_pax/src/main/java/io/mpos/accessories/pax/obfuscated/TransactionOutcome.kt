package io.mpos.accessories.pax.obfuscated

/**
 * The card's decision, as the payment app gives it: the index of approved, declined, or go online.
 */
enum class TransactionOutcome {
    Approved,
    Declined,
    OnlineAuthorize;

    companion object {
        fun fromIndexString(index: String): TransactionOutcome =
            entries.getOrNull(index.trim().toIntOrNull() ?: -1)
                ?: throw IllegalArgumentException("Unknown authorization result '$index'")
    }
}
