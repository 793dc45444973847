package io.mpos.accessories.components.interaction.callbacks

/**
 * The end of an entry: accepted with its value, or aborted.
 */
sealed class ValueReturn<out T> {
    data class Accepted<out T>(val value: T) : ValueReturn<T>()

    object Aborted : ValueReturn<Nothing>()
}
