@file:JvmName("ErrorReporting")

package io.mpos.accessories.components

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.logger.Log
import io.mpos.shared.errors.DefaultMposError

/**
 * Tells the listener that its job failed with [throwable]: the error that an MposRuntimeException carries, or an
 * internal error that names the throwable.
 */
fun reportException(listener: ErrorListener?, tag: String, throwable: Throwable) {
    Log.e(tag, "Reporting exception", throwable)
    val error = (throwable as? MposRuntimeException)?.error
        ?: DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, throwable.toString())
    listener?.failure(error)
}

@JvmName("reportExceptionTo")
fun ErrorListener?.reportException(tag: String, throwable: Throwable) = reportException(this, tag, throwable)
