/*
 * Holds either a value or an MposError, fixed at construction. Reading the side that was not set
 * throws a RuntimeException, so callers should check isFailed or isSuccess first.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.errors.MposError

class MposResult {
    private val result: Any?
    private val failure: MposError?
    private val failed: Boolean

    constructor(value: Any?) {
        this.result = value
        failure = null
        failed = false
    }

    /**
     * Even a null error marks the result as failed, so every check reads the failed flag rather
     * than testing for null.
     */
    constructor(error: MposError?) {
        this.failure = error
        result = null
        failed = true
    }

    val value: Any?
        get() {
            if (!failed) {
                return result
            }
            throw RuntimeException("Attempt to get a result from a failed process.")
        }

    val error: MposError?
        get() {
            if (failed) {
                return failure
            }
            throw RuntimeException("Attempt to get the error from a successful process.")
        }

    val isFailed: Boolean
        get() = failed

    val isFailure: Boolean
        get() = failed

    val isSuccess: Boolean
        get() = !isFailed

    override fun toString(): String {
        if (failed) {
            return "FAILED! $failure"
        }
        return result.toString()
    }

    companion object {
        /**
         * The cast picks the value constructor, because a bare null would match both constructors.
         * The shared instance is a success holding null.
         */
        private val EMPTY = MposResult(null as Any?)
        fun empty(): MposResult {
            return EMPTY
        }
    }
}
