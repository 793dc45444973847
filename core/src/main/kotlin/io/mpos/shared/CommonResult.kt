package io.mpos.shared

/**
 * The outcome of a suspending job: its value, or its error.
 */
sealed class CommonResult<out T, out E> {

    data class Success<out T>(val value: T) : CommonResult<T, Nothing>()

    data class Error<out E>(val error: E) : CommonResult<Nothing, E>()
}

/**
 * The value changed by [transform]; an error stays as it is.
 */
fun <T, E, R> CommonResult<T, E>.map(transform: (T) -> R): CommonResult<R, E> = when (this) {
    is CommonResult.Success -> CommonResult.Success(transform(value))
    is CommonResult.Error -> this
}
