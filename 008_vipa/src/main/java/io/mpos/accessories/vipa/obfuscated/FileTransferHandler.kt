/*
 * Runs a two-step file transfer on the accessory. First, a one-shot select-file handler is queued.
 * When it succeeds, that handler is removed and a second one-shot handler is queued to fetch the
 * bytes, sized from the select result. The readFile flag decides which factory method and which
 * callback class build this second step. Bytes or errors from either step go to the caller's
 * ResultCallback.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.vipa.VipaAccessoryHandlerChain
import io.mpos.errors.MposError

internal class FileTransferHandler(
    private val fileService: CommandFactory,
    private val dispatcher: VipaAccessoryHandlerChain,
) {

    /**
     * Returns at once; the bytes or the error arrive later through callback.
     */
    fun selectAndDownload(
        fileName: String,
        readFile: Boolean,
        callback: ResultCallback<ByteArray>,
    ) {
        val listener = SelectFileCallback(this, readFile, callback)
        val request = fileService.createSelectFileHandler(fileName, listener)
        dispatcher.addOneShotHandler(request)
    }

    private class SelectFileCallback constructor(
        private val owner: FileTransferHandler,
        private val readFile: Boolean,
        private val callback: ResultCallback<ByteArray>,
    ) : ResultListener<VipaSelectFileHandler.SelectFileResult> {

        override fun onFailure(module: VipaCommandModule, error: MposError) {
            callback.onError(error)
        }

        /**
         * result.size from the select step sets how many bytes the next handler is asked for.
         */
        override fun onSuccess(module: VipaCommandModule, result: VipaSelectFileHandler.SelectFileResult) {
            owner.dispatcher.removeHandler(module)
            if (readFile) {
                startFileRead(owner, module, result, callback)
            } else {
                startFileWrite(owner, module, result, callback)
            }
        }
    }

    private class DownloadCallback constructor(
        private val owner: FileTransferHandler,
        private val callback: ResultCallback<ByteArray>,
    ) : ResultListener<ByteArray> {

        override fun onFailure(module: VipaCommandModule, error: MposError) {
            callback.onError(error)
        }

        /**
         * Removes the finished handler from the chain before passing the bytes on to the caller.
         */
        override fun onSuccess(module: VipaCommandModule, result: ByteArray) {
            owner.dispatcher.removeHandler(module)
            callback.onSuccess(result)
        }
    }

    private class ReadFileCallback constructor(
        private val owner: FileTransferHandler,
        private val callback: ResultCallback<ByteArray>,
    ) : ResultListener<ByteArray> {

        override fun onFailure(module: VipaCommandModule, error: MposError) {
            callback.onError(error)
        }

        override fun onSuccess(module: VipaCommandModule, result: ByteArray) {
            owner.dispatcher.removeHandler(module)
            callback.onSuccess(result)
        }
    }

    private companion object {
        fun startFileRead(
            owner: FileTransferHandler,
            module: VipaCommandModule,
            result: VipaSelectFileHandler.SelectFileResult,
            callback: ResultCallback<ByteArray>,
        ) {
            // The new handler is queued before the select handler is removed again.
            // DownloadCallback removes the new handler on success and hands its bytes to the
            // caller.
            val request = owner.fileService.createBinaryFileReadHandler(result.size, DownloadCallback(owner, callback))
            owner.dispatcher.addOneShotHandler(request)
            owner.dispatcher.removeHandler(module)
        }

        fun startFileWrite(
            owner: FileTransferHandler,
            module: VipaCommandModule,
            result: VipaSelectFileHandler.SelectFileResult,
            callback: ResultCallback<ByteArray>,
        ) {
            // Uses the same queue-then-remove order as startFileRead, but goes through
            // createReadBinaryHandler and ReadFileCallback.
            val request = owner.fileService.createReadBinaryHandler(result.size, ReadFileCallback(owner, callback))
            owner.dispatcher.addOneShotHandler(request)
            owner.dispatcher.removeHandler(module)
        }
    }
}
