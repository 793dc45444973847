package io.mpos.accessories.components.interaction.callbacks

/**
 * The end of an entry that may be skipped: accepted with its value, skipped, or aborted.
 */
sealed class SkippableValueReturn<out T> {
    data class Accept<out T>(val value: T) : SkippableValueReturn<T>()

    object Skip : SkippableValueReturn<Nothing>()

    object Abort : SkippableValueReturn<Nothing>()
}
