package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.vipa.util.AbortResult
import kotlinx.coroutines.CoroutineScope

/**
 * Aborts through the component's helper and awaits the result
 *
 */
internal class AccessoryFetchLambda(
    private val hostLambda: TippingComponent
) : suspend (CoroutineScope) -> AbortResult {
    /**
     * Suspends until the host component's helper has aborted, and returns the AbortResult it
     * reports.
     */
    override suspend fun invoke(scope: CoroutineScope): AbortResult {
        return hostLambda.helper.abortAndAwait()
    }
}
