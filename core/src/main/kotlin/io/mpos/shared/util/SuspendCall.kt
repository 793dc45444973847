@file:JvmName("SuspendCall")

package io.mpos.shared.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

/**
 * Calls a callback-style API on [dispatcher] and suspends until it answers through the continuation it is given.
 */
suspend fun <T> suspendCall(dispatcher: CoroutineDispatcher, call: Continuation<T>.() -> Unit): T =
    withContext(dispatcher) { suspendCoroutine { it.call() } }

/**
 * A success as the Result that a Result-typed callback takes, boxed for Java callers (who cannot make one).
 */
fun resultOf(value: Any?): Any = Result.success(value)
