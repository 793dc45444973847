/*
 * Drives a payment terminal's display. Each request builds a one-shot command handler and
 * registers it on the shared handler chain; that handler's listener removes it from the chain
 * before reporting success or failure to the caller's listener. Text is sent either through the
 * styled HTML controller or as a plain display-lines command, depending on whether the accessory
 * lists STYLED_SCREENS among its features. A single-thread scheduler can queue a return to the
 * idle screen after a delay, and scheduling again or cancelling drops any pending task. Language
 * changes send a select-language command built from the locale's ISO3 code.
 */
package io.mpos.accessories.vipa.modules

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.accessories.payment.PaymentAccessoryFeatures
import io.mpos.accessories.vipa.VipaPaymentAccessory
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain
import io.mpos.accessories.vipa.VipaAccessoryIo
import io.mpos.accessories.vipa.obfuscated.VipaSingleCommandHandler
import io.mpos.accessories.vipa.obfuscated.ToggleCommand
import io.mpos.accessories.vipa.obfuscated.DisplayLinesCommand
import io.mpos.accessories.vipa.obfuscated.SelectLanguageCommand
import io.mpos.accessories.vipa.obfuscated.OperationListener
import io.mpos.accessories.vipa.obfuscated.VipaCommandModule
import io.mpos.accessories.vipa.obfuscated.VipaDisplayController
import io.mpos.accessories.vipa.util.TerminalFeature
import io.mpos.accessories.vipa.util.getIso3Code
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logWarn
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.modules.AbstractDisplayModule
import io.mpos.shared.accessories.modules.DisplayHtmlData
import io.mpos.shared.accessories.modules.DisplayHtmlDataType
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.accessories.modules.listener.LanguageSwitchListener
import io.mpos.shared.errors.DefaultMposError
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

internal class VipaDisplayModule(accessory: PaymentAccessory?,
                                 private val handlerChain: VipaAccessoryHandlerChain,
                                 private val accessoryIo: VipaAccessoryIo): AbstractDisplayModule(accessory) {

    companion object {
        /**
         * Delay in milliseconds: displayIdleScreenAfterTimeout schedules with
         * TimeUnit.MILLISECONDS, so 5000 means the idle screen is requested five seconds later.
         */
        private const val IDLE_SCREEN_TIMEOUT = 5000L

        /**
         * Runs on the scheduler thread with a listener that ignores both outcomes, so a failed
         * idle-screen toggle is only logged inside displayIdleScreen.
         */
        private fun showIdleScreen(module: VipaDisplayModule) {
            module.displayIdleScreen(IdleScreenNoOpListener())
        }
    }

    /**
     * A single thread, so scheduled idle-screen tasks run one at a time and off the caller's
     * thread; each module instance creates its own.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Handle of the most recently scheduled idle-screen task, or null when none is pending; only
     * the schedule and cancel methods write it.
     */
    private var idleScreenFuture: ScheduledFuture<*>? = null

    /**
     * Chooses the path from the accessory's feature set; on styled screens the raw lines are first
     * wrapped into DisplayHtmlData of GenericType.
     */
    override fun displayText(text: Array<String>?, listener: GenericOperationSuccessFailureListener<Accessory, Array<String>>) {
        if (paymentAccessory.paymentAccessoryFeatures.contains(PaymentAccessoryFeatures.STYLED_SCREENS)) {
            displayHtmlText(DisplayHtmlData.Builder(text, DisplayHtmlDataType.GenericType).build(), listener)
        } else {
            displayPlainText(text, listener)
        }
    }

    override fun displayText(text: DisplayHtmlData, listener: GenericOperationSuccessFailureListener<Accessory, Array<String>>) {
        if (paymentAccessory.paymentAccessoryFeatures.contains(PaymentAccessoryFeatures.STYLED_SCREENS)) {
            displayHtmlText(text, listener)
        } else {
            // Terminals without styled screens get only data.text, so any styling carried in data
            // is dropped.
            displayPlainText(text.text, listener)
        }
    }

    init {
        lineWidth = -1
    }

    private fun displayHtmlText(data: DisplayHtmlData, listener: GenericOperationSuccessFailureListener<Accessory, Array<String>>) {
        val logText = "displayText, text=" + Arrays.toString(data.text)
        // The controller also receives the accessory type and whether the UI_CHANGES_Q3_2021
        // terminal feature is enabled, and HtmlTextCallback reports data.text back as the shown
        // lines.
        val command = VipaDisplayController(data, paymentAccessory.type, accessoryIo,
                paymentAccessory.isTerminalFeatureEnabled(TerminalFeature.UI_CHANGES_Q3_2021),
                HtmlTextCallback(this, listener, data))
        handlerChain.addOneShotHandler(command)
    }

    private fun displayPlainText(texts: Array<String>?, listener: GenericOperationSuccessFailureListener<Accessory, Array<String>>) {
        val logText = "displayText, text=" + Arrays.toString(texts)
        // texts may be null; it is handed to DisplayLinesCommand as is and echoed back to the
        // listener on success.
        val command: VipaCommandModule = VipaSingleCommandHandler(DisplayLinesCommand(texts), accessoryIo, true,
                object : OperationListener {
                    override fun onSuccess(command: VipaCommandModule) {
                        // Removing the handler before notifying means the finished one-shot
                        // handler leaves the chain even if the caller's listener throws.
                        handlerChain.removeHandler(command)
                        listener.onOperationSuccess(mAccessory, texts)
                    }

                    override fun onFailure(command: VipaCommandModule, error: MposError) {
                        logWarn("VipaDisplayModule", "Failed to display plain text")
                        handlerChain.removeHandler(command)
                        listener.onOperationFailure(mAccessory, error)
                    }
                })
        handlerChain.addOneShotHandler(command)
    }

    override fun displayIdleScreen(listener: DisplayIdleScreenListener) {
        // Sends a ToggleCommand; a failure is logged with its error and then passed on to the
        // listener.
        val command = VipaSingleCommandHandler(ToggleCommand(), accessoryIo,
                object : OperationListener {
                    override fun onSuccess(command: VipaCommandModule) {
                        handlerChain.removeHandler(command)
                        listener.success(mAccessory)
                    }

                    override fun onFailure(command: VipaCommandModule, error: MposError) {
                        logWarn("VipaDisplayModule", "Failed to display idle screen: $error")
                        handlerChain.removeHandler(command)
                        listener.failure(mAccessory, error)
                    }
                })
        handlerChain.addOneShotHandler(command)
    }

    override fun displayPinUpdate(pinInformation: PinInformation, text: Array<String>, listener: DisplayPinUpdateListener) {
        // Unsupported here: every call throws MposRuntimeException with INTERNAL_INCONSISTENCY.
        throw MposRuntimeException(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "displayPinUpdate() not available"))
    }

    override fun displayIdleScreenAfterTimeout() {
        // Cancelling first makes repeated calls restart the wait instead of stacking tasks; calls
        // at 0 s and 3 s give a single idle screen at 8 s.
        cancelDisplayIdleScreenAfterTimeout()
        idleScreenFuture = executor.schedule({ showIdleScreen(this@VipaDisplayModule) }, IDLE_SCREEN_TIMEOUT, TimeUnit.MILLISECONDS)
    }

    override fun cancelDisplayIdleScreenAfterTimeout() {
        // cancel(true) may interrupt a task that is already running on the executor thread.
        idleScreenFuture?.cancel(true)
        idleScreenFuture = null
    }

    /**
     * Throws if mAccessory is null, through !!, or if it is not a VipaPaymentAccessory, through
     * the cast.
     */
    private val paymentAccessory: VipaPaymentAccessory
        get() = mAccessory!! as VipaPaymentAccessory

    override fun switchTerminalAndPromptsLanguage(selectedLanguage: Locale, listener: LanguageSwitchListener) {
        // The accessory's locale is changed before the terminal command is sent and stays changed
        // even if that command fails.
        mAccessory.locale = selectedLanguage
        setTerminalLanguage(selectedLanguage, listener)
    }

    override fun setTerminalLanguage(selectedLanguage: Locale, listener: LanguageSwitchListener) {
        // The command is built from the ISO3 code of the requested locale.
        val command = SelectLanguageCommand.create(getIso3Code(selectedLanguage))
        val operationListener: VipaSingleCommandHandler = VipaSingleCommandHandler(command, accessoryIo, object : OperationListener {
            override fun onSuccess(command: VipaCommandModule) {
                handlerChain.removeHandler(command)
                // Success reports the requested locale back, not a value read from the terminal.
                listener.onOperationSuccess(mAccessory, selectedLanguage)
            }

            override fun onFailure(command: VipaCommandModule, error: MposError) {
                handlerChain.removeHandler(command)
                listener.onOperationFailure(mAccessory, error)
            }
        })
        handlerChain.addOneShotHandler(operationListener)
    }

    /**
     * Keeps the module so that, once the HTML controller finishes, it can reach the module's
     * handler chain and accessory.
     */
    private class HtmlTextCallback constructor(private val module: VipaDisplayModule, private val listener: GenericOperationSuccessFailureListener<Accessory, Array<String>>,
                                                       private val data: DisplayHtmlData) : OperationListener {
        override fun onSuccess(command: VipaCommandModule) {
            module.handlerChain.removeHandler(command)
            listener.onOperationSuccess(module.mAccessory, data.text)
        }

        override fun onFailure(command: VipaCommandModule, error: MposError) {
            logWarn("VipaDisplayModule", "Failed to display html text: $error")
            module.handlerChain.removeHandler(command)
            listener.onOperationFailure(module.mAccessory, error)
        }
    }

    /**
     * Used only for the scheduled idle screen, where no caller waits for the outcome.
     */
    private class IdleScreenNoOpListener : DisplayIdleScreenListener {
        override fun success(accessory: Accessory) {}

        override fun failure(accessory: Accessory, error: MposError) {}
    }
}
