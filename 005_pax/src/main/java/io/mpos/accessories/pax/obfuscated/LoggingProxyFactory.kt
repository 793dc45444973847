package io.mpos.accessories.pax.obfuscated

import io.mpos.logger.logDebug
import java.lang.reflect.Proxy

/**
 * Wraps a listener in a proxy of its interfaces that logs each call with its arguments before it forwards it.
 */
internal object LoggingProxyFactory {

    fun wrapWithLogging(listener: Any?, interfaces: Array<Class<*>>): Any? {
        if (listener == null) {
            return null
        }
        return Proxy.newProxyInstance(listener.javaClass.classLoader, interfaces) { _, method, args ->
            logDebug("Listener", "${method.declaringClass.simpleName}.${method.name}(${args?.joinToString() ?: ""})")
            if (args != null) method.invoke(listener, *args) else method.invoke(listener)
        }
    }

    fun wrapWithLogging(listener: Any?, listenerInterface: Class<*>): Any? = wrapWithLogging(listener, arrayOf(listenerInterface))
}

/** Logs the text at the verbose level of the driver's flow. */
internal fun String.toLogV() = logDebug("PaxFlow", this)
