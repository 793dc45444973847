package io.mpos.accessories.pax.obfuscated

import io.mpos.errors.MposError

class MposResult {
    private val value: Any?
    private val error: MposError?
    private val failed: Boolean

    constructor(value: Any?) {
        this.value = value
        error = null
        failed = false
    }

    constructor(error: MposError?) {
        this.error = error
        value = null
        failed = true
    }

    fun getValue(): Any? {
        if (!failed) {
            return value
        }
        throw RuntimeException("Attempt to get a result from a failed process.")
    }

    fun getError(): MposError? {
        if (failed) {
            return error
        }
        throw RuntimeException("Attempt to get the error from a successful process.")
    }

    val isFailed: Boolean
        get() = failed

    fun isSuccess(): Boolean {
        return !isFailed
    }

    override fun toString(): String {
        if (failed) {
            return "FAILED! $error"
        }
        return value.toString()
    }

    companion object {
        private val EMPTY = MposResult(null as Any?)
        fun empty(): MposResult {
            return EMPTY
        }
    }
}
