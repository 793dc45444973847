/*
 * Suspend function object that runs a body for a PaxEbtComponent and turns anything it throws into
 * a report on the main thread, so the error does not propagate. The scope argument is not used.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.components.ErrorListener
import io.mpos.accessories.components.reportException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class RunAndReportCoroutine(
    private val body: suspend () -> Unit,
    private val component: PaxEbtComponent,
    private val listener: ErrorListener?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Busy state is read before the body runs. On failure, the PosLink wrapper is aborted only
        // if the component was idle at the start, so an operation that was already running is left
        // alone.
        val wasBusy = component.isBusy()
        try {
            body()
        } catch (ex: Throwable) {
            if (!wasBusy) component.posLinkWrapper.abort()
            // Report the failure on the main thread, tagged with the reporting coroutine's class name
            GlobalScope.launch(Dispatchers.Main) {
                reportException(listener, this::class.java.simpleName, ex)
            }
        }
    }
}
