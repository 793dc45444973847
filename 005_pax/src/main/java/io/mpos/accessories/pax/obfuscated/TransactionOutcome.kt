package io.mpos.accessories.pax.obfuscated

/**
 * The card's decision, as the payment app gives it: the index of approved, declined, or go online.
 */
enum class TransactionOutcome {
    /**
     * The declaration order is the index: 0 Approved, 1 Declined, 2 OnlineAuthorize. Reordering
     * the entries changes what each index means.
     */
    Approved,
    Declined,
    OnlineAuthorize;

    companion object {
        /** The outcome of the index; an answer that decides nothing (an error's, with an empty index) approves nothing. */
        fun fromIndexString(index: String): TransactionOutcome =
            if (index.isBlank()) Declined else entries.getOrNull(index.trim().toIntOrNull() ?: -1)
                ?: throw IllegalArgumentException("Unknown authorization result '$index'")
    }
}
