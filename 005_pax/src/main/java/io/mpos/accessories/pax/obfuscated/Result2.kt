/*
 * Models a successful result; success() builds one, and noOp returns Unit.
 */
package io.mpos.accessories.pax.obfuscated

sealed class Result2 {
    data class Success<out T>(val result: T) : Result2()

    fun noOp() = Unit

    companion object ResultFactory {
        fun <T> success(result: T) = Success(result)
    }
}
