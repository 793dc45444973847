/*
 * Resets the terminal and then shows its idle screen, suspending the caller until both steps
 * finish. abortAndAwait wraps a ResetCommand in a one-shot handler registered with the handler
 * chain. That handler's listener unregisters it, then either resumes with Failure or asks the
 * display module for the idle screen. The idle-screen callback resumes with Success or Failure.
 * The only shared state is activeAbort, the handler currently registered for this aborter.
 */
package io.mpos.accessories.vipa.util

import io.mpos.accessories.Accessory
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain
import io.mpos.accessories.vipa.VipaAccessoryIo
import io.mpos.accessories.vipa.obfuscated.OperationListener
import io.mpos.accessories.vipa.obfuscated.ResetCommand
import io.mpos.accessories.vipa.obfuscated.VipaCommandModule
import io.mpos.accessories.vipa.obfuscated.VipaSingleCommandHandler
import io.mpos.errors.MposError
import io.mpos.logger.logInfo
import io.mpos.logger.logWarn
import io.mpos.shared.accessories.modules.AbstractDisplayModule
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Aborts the current operation and displays the idle screen.
 */
internal class IdleScreenAborter(
    private val device: VipaAccessoryIo,
    private val controller: VipaAccessoryHandlerChain,
    private val display: AbstractDisplayModule
) {
    /**
     * Handler of the latest abort while it is still in the chain. It is reset to null once its
     * command succeeds or fails.
     */
    private var activeAbort: VipaCommandModule? = null

    /**
     * Aborts the current operation and displays the idle screen.
     *
     * @return AbortResult indicating success or failure
     */
    suspend fun abortAndAwait(): AbortResult {
        // The continuation's resume is handed to the listener and reaches it through either the
        // reset-failure path or the idle-screen callback.
        return suspendCoroutine { continuation ->
            val command = ResetCommand()

            val abortModule = VipaSingleCommandHandler(
                    command,
                    device,
                    IdleAbortListener(this, continuation::resume)
            )

            // Before registering its own handler, a new call removes any earlier handler that has
            // not finished yet.
            activeAbort?.let(controller::removeHandler)
            activeAbort = abortModule
            controller.addOneShotHandler(abortModule)
        }
    }

    private fun clearActiveAbort(abort: VipaCommandModule?) {
        activeAbort = null
        abort?.let(controller::removeHandler)
    }

    private fun showIdleScreen(resultCallback: (AbortResult) -> Unit) {
        display.displayIdleScreen(IdleScreenCallback(resultCallback))
    }

    private class IdleAbortListener(
        private val aborter: IdleScreenAborter,
        private val callback: (AbortResult) -> Unit
    ) : OperationListener {

        override fun onSuccess(vipaCommandModule: VipaCommandModule) {
            logInfo(LogTagProvider.getTag(), "Aborted successfully")
            // The handler is unregistered before the idle screen is requested, so the chain no
            // longer holds it during the display step.
            aborter.clearActiveAbort(vipaCommandModule)
            // Display idle screen after reset
            aborter.showIdleScreen(callback)
        }

        override fun onFailure(vipaCommandModule: VipaCommandModule, error: MposError) {
            logWarn(LogTagProvider.getTag(), "Failed to abort: ${error.errorType} - ${error.developerInfo}")
            aborter.clearActiveAbort(vipaCommandModule)
            callback(AbortResult.Failure)
        }
    }

    private class IdleScreenCallback(
        private val callback: (AbortResult) -> Unit
    ) : DisplayIdleScreenListener {
        override fun success(accessory: Accessory) {
            // A shown idle screen is always reported as a user abort.
            callback(AbortResult.Success(AbortReason.USER_ABORTED))
        }

        override fun failure(accessory: Accessory, mposError: MposError) {
            callback(AbortResult.Failure)
        }
    }

}
