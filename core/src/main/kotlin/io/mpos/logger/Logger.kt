/*
 * Logging helpers that Java sees as static methods of a class named Logger. Warnings and errors go
 * to the unqualified Log, and info and debug go to io.mpos.shared.helper.Log.
 */
@file:JvmName("Logger")

package io.mpos.logger

/**
 * The SDK's log for Kotlin callers; it writes to [Log].
 */
fun logWarn(tag: String, message: String) = Log.w(tag, message)

fun logError(tag: String, message: String) = Log.e(tag, message)

fun logInfo(tag: String, message: String) = io.mpos.shared.helper.Log.i(tag, message)

fun logWarn(tag: String, message: String, throwable: Throwable) = Log.w(tag, message, throwable)

fun logDebug(tag: String, message: String) = io.mpos.shared.helper.Log.d(tag, message)

/**
 * Logs under the fixed tag "mpos".
 */
fun logDebug(message: String) = logDebug("mpos", message)
