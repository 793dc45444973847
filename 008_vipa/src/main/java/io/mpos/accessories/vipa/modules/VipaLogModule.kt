/*
 * Handles the terminal's log on the shared handler chain. getLog and deleteLog each queue a
 * string-reading handler. setLogLevel queues a handler carrying the requested level. For getLog,
 * the returned string becomes the file name handed to logFileDownloader, and the downloaded bytes
 * are turned into text. Fetching a log therefore takes two terminal exchanges. Results reach the
 * caller only through its listener.
 */
package io.mpos.accessories.vipa.modules

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain
import io.mpos.accessories.vipa.VipaAccessoryIo
import io.mpos.accessories.vipa.VipaPaymentAccessory
import io.mpos.accessories.vipa.obfuscated.CommandFactory
import io.mpos.accessories.vipa.obfuscated.FileTransferHandler
import io.mpos.accessories.vipa.obfuscated.LogLevelCommand
import io.mpos.accessories.vipa.obfuscated.OperationListener
import io.mpos.accessories.vipa.obfuscated.ResultCallback
import io.mpos.accessories.vipa.obfuscated.ResultListener
import io.mpos.accessories.vipa.obfuscated.VipaAuthorizationHandler
import io.mpos.accessories.vipa.obfuscated.VipaCommandModule
import io.mpos.accessories.vipa.obfuscated.VipaReadStringHandler
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.AbstractLogModule
import io.mpos.shared.accessories.modules.listener.LogDeleteListener
import io.mpos.shared.accessories.modules.listener.LogGetListener
import io.mpos.specs.helper.EnDecodeHelper

/**
 * Reads the terminal log: first asks the terminal for the log file name,
 * then downloads that file (using fast transfer when the accessory supports it).
 */
class VipaLogModule(
    accessory: PaymentAccessory?,
    private val handlerChain: VipaAccessoryHandlerChain,
    private val accessoryIo: VipaAccessoryIo
    ) : AbstractLogModule(accessory) {

        /**
         * Declared before logFileDownloader because property initializers run in declaration order
         * and the downloader is built from this instance.
         */
        private val logFileStore = CommandFactory(this.accessoryIo)
        internal val logFileDownloader = FileTransferHandler(this.logFileStore, this.handlerChain)

        /**
         * Differs from deleteLog only in the boolean passed to the handler and in the callback
         * that receives the string.
         */
        override fun getLog(listener: LogGetListener) {
            val getLogCommand = VipaReadStringHandler(
                this.accessoryIo,
                false,
                LogGetCallback(this, listener)
            )
            handlerChain.addOneShotHandler(getLogCommand)
        }

        override fun deleteLog(listener: LogDeleteListener) {
            val deleteLogCommand = VipaReadStringHandler(
                this.accessoryIo,
                true,
                LogDeleteCallback(this, listener)
            )
            handlerChain.addOneShotHandler(deleteLogCommand)
        }

        /**
         * No listener is taken: NoOpLogLevelCallback drops both success and failure, so the caller
         * never learns whether the level was applied.
         */
        fun setLogLevel(logLevel: LogLevelCommand.LogLevel?) {
            val auth = VipaAuthorizationHandler(this.accessoryIo, logLevel, NoOpLogLevelCallback())
            handlerChain.addOneShotHandler(auth)
        }

        private class LogGetCallback(private val module: VipaLogModule,
                                     private val listener: LogGetListener):ResultListener<String> {

            override fun onFailure(command: VipaCommandModule, e: MposError) {
                listener.failure(module.mAccessory, e)
            }

            /**
             * The string from the first exchange is used directly as the file name for the
             * download.
             */
            override fun onSuccess(command: VipaCommandModule, value: String) {
                val logName = value
                // Requires mAccessory to be a non-null VipaPaymentAccessory; otherwise the !! or
                // the cast throws before the download starts.
                module.logFileDownloader.selectAndDownload(
                    logName,
                    (module.mAccessory!! as VipaPaymentAccessory).isFastFileDownloadAvailable,
                    LogGetFileCallback(this.listener, this.module)
                )
            }
        }

    private class LogGetFileCallback(private val listener: LogGetListener,
                                     private val module: VipaLogModule
    ) : ResultCallback<ByteArray> {

        override fun onError(error: MposError) {
            listener.failure(module.mAccessory, error)
        }

        /**
         * The raw file bytes are converted to a String with EnDecodeHelper.fromAscii before
         * reaching the listener.
         */
        override fun onSuccess(result: ByteArray) {
            listener.success(module.mAccessory, EnDecodeHelper.fromAscii(result))
        }
    }

    private class LogDeleteCallback(private val module: VipaLogModule,
                                    private val listener: LogDeleteListener): ResultListener<String> {

        override fun onFailure(command: VipaCommandModule, e: MposError) {
            listener.failure(module.mAccessory, e)
        }

        /**
         * The returned string is ignored; a successful delete only removes the handler from the
         * chain and notifies the listener.
         */
        override fun onSuccess(command: VipaCommandModule, value: String) {
            module.handlerChain.removeHandler(command)
            listener.success(module.mAccessory)
        }
    }

    private class NoOpLogLevelCallback : OperationListener {

        override fun onSuccess(command: VipaCommandModule) {}

        override fun onFailure(command: VipaCommandModule, e: MposError) {}

    }
}
