package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.components.ErrorListener
import io.mpos.accessories.components.reportException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Runs [block]; if it fails, aborts the component (unless another task was already ongoing) and reports the error to [listener] on the main thread.
 */
internal class ErrorReportingTask(
    private val block: suspend () -> Unit,
    private val component: PaxMotoComponent,
    private val listener: ErrorListener,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Read before the block runs, so a busy state the block itself starts does not suppress
        // the abort.
        val wasBusy = component.isBusy()
        try {
            block()
        } catch (t: Throwable) {
            if (!wasBusy) component.abortableOf().abort()
            // Launched in GlobalScope, so the report does not depend on the passed scope staying
            // active.
            GlobalScope.launch(Dispatchers.Main) {
                reportException(listener, this.javaClass.simpleName, t)
            }
        }
    }
}
