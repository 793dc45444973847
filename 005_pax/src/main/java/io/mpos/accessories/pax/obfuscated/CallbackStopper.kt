package io.mpos.accessories.pax.obfuscated

import java.lang.reflect.Proxy

/**
 * The [CallbackStopper] is taking a callback as an [Object] and makes it "stoppable" via [stop]. It is implementing a
 * [java.lang.reflect.Proxy], which returns a proxy of the callback that can be used identically. Internally, whenever the proxy is invoked,
 * it checks [stopped].
 * If [stopped] equals false, it will forward the invocation including its parameters to the callback's class.
 * If [stopped] equals true, it will ignore the invocation.
 */
class CallbackStopper {

    /**
     * Once set, this flag is never cleared, so a stopper cannot be restarted; create a new
     * stoppable callback instead.
     */
    private var stopped = false

    // Stops the causing callback proxy
    fun stop() {
        stopped = true
    }

    companion object {

        data class CallbackWithStopper(val callback: Any?, val stopper: CallbackStopper)

        /**
         * Makes a [callback] with interface [interface] stoppable, returning a [CallbackWithStopper] instance.
         *
         * The internal instance is a proxy for the callback, forwarding the invocation of methods to the original callback as long as
         * [stopped] equals false. If it equals true, no invocation will be forwarded. Hence, call [stop] to abort.
         *
         * The callback can be cast to the desired interface class, it will be of same type,
         * i.e. `val someCallback = otherStoppableCallback.callback as SomeCallbackInterface`.
         *
         * @param callback Callback to be stoppable
         * @param interface Class of the callback's interface
         */
        fun createStoppable(callback: Any, `interface`: Class<out Any>): CallbackWithStopper {
            val stopper = CallbackStopper()
            /**
             * The proxy implements only [interface], so other methods of the callback are not
             * reachable through it. The callback must implement [interface], otherwise the
             * reflective invoke fails.
             */
            val proxy = Proxy.newProxyInstance(callback.javaClass.classLoader, arrayOf(`interface`))
            { proxyInstance, method, methodArgs ->
                if (!stopper.stopped) {
                    // Java's Proxy passes null rather than an empty array for methods without
                    // parameters, hence the two invoke forms.
                    return@newProxyInstance if (methodArgs != null) {
                        method.invoke(callback, *methodArgs)
                    } else {
                        method.invoke(callback)
                    }
                } else {
                    // The invocation is dropped once the stopper has been stopped
                    Unit
                }
            }
            return CallbackWithStopper(proxy, stopper)
        }
    }
}
