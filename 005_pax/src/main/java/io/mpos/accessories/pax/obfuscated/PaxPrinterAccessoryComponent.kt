/*
 * Prints receipt layouts on a PAX printer through PosLinkPrinter. printReceipt claims the
 * component by switching state from NORMAL to BUSY under a lock, so concurrent calls are rejected.
 * It then launches an IO coroutine that configures the printer, renders the layout into text and
 * bitmap sections, and prints them in order, each print suspended until its
 * ContinuationPrintListener resumes. The first failing section stops the run, and its PosLinkError
 * is mapped to an MposError. printLayout resets the state to NORMAL before the listener hears the
 * outcome.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.obfuscated.Printable.PrintableBitmap
import io.mpos.accessories.pax.obfuscated.Printable.PrintableText
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.printer.PrinterAccessoryComponent
import io.mpos.accessories.components.printer.PrinterAccessoryComponentState
import io.mpos.accessories.components.printer.PrinterAccessoryComponentState.BUSY
import io.mpos.accessories.components.printer.PrinterAccessoryComponentState.NORMAL
import io.mpos.accessories.components.printer.ReceiptPrintingListener
import io.mpos.accessories.pax.poslink.api.PosLinkPrinter
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors.PosLinkError
import io.mpos.errors.ErrorType
import io.mpos.errors.ErrorType.ACCESSORY_COMPONENT_PRINTER_ERROR
import io.mpos.errors.ErrorType.TRANSACTION_ERROR
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.receipts.BackendReceiptLayout
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

internal class PaxPrinterAccessoryComponent(private val posLinkPrinter: PosLinkPrinter) : PrinterAccessoryComponent {
    /**
     * Volatile because it is set under the lock in printReceipt but reset without the lock on the
     * IO thread, and isBusy may read it from any thread.
     */
    @Volatile
    private var state: PrinterAccessoryComponentState = NORMAL

    override fun getState() = state

    /**
     * Runs before every layout. The print width is set only when PosLinkPrinter reports no
     * recommended width for the device model.
     */
    private fun configurePrinter() {
        posLinkPrinter.setGray(4)
        if (!posLinkPrinter.recommendedWidthAvailableForModel(Build.MODEL)) {
            posLinkPrinter.setPrintWidth(404)
        }
    }

    // Centers narrower bitmaps on a white canvas of the full printer width
    private fun padBitmap(it: Bitmap): Bitmap {
        if (it.width >= PAX_A920_PRINTER_WIDTH_PIXELS) {
            return it
        }

        // For example, a 200-pixel-wide bitmap gets x = (384 - 200) / 2 = 92, which leaves 92
        // white pixels on each side.
        val x = (PAX_A920_PRINTER_WIDTH_PIXELS - it.width) / 2
        val paddedBitmap = Bitmap.createBitmap(PAX_A920_PRINTER_WIDTH_PIXELS, it.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(paddedBitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(it, x.toFloat(), 0f, null)
        return paddedBitmap
    }

    private fun createPrintListener(continuation: Continuation<CommonResult<Unit, PosLinkError>>) = ContinuationPrintListener(continuation)

    /**
     * A mapping that yields TRANSACTION_ERROR is replaced by a printer error carrying the PosLink
     * code, because the failure happened while printing.
     */
    private fun PosLinkError.toCommonError(): CommonResult.Error<MposError> {
        val error = MposErrorFactory.fromPosLinkError(this, null, null)

        if (error.errorType == TRANSACTION_ERROR) {
            logError(TAG, "Unexpected transaction error while printing. Fallback to print error. The error: $error")
            return CommonResult.Error(DefaultMposError(ACCESSORY_COMPONENT_PRINTER_ERROR, this.code))
        }

        return CommonResult.Error(error)
    }

    /**
     * Suspends until PosLinkPrinter calls back the listener created here.
     */
    private suspend fun printData(text: PrintableText): CommonResult<Unit, PosLinkError> = suspendCoroutine {
        posLinkPrinter.print(text.formattedText, createPrintListener(it), true)
    }

    private suspend fun printImage(bitmap: PrintableBitmap): CommonResult<Unit, PosLinkError> = suspendCoroutine {
        posLinkPrinter.print(padBitmap(bitmap.bitmap), createPrintListener(it), true)
    }

    private suspend fun printLayout(layout: PrintLayout): CommonResult<Unit, MposError> {
        try {
            configurePrinter()

            val renderedSections = ReceiptSectionRenderer(layout).renderSections()
            // A rendering failure prints nothing and is reported as a printer error carrying the
            // renderer's error.
            when (renderedSections) {
                is CommonResult.Success -> {
                    renderedSections.value.forEach { receiptSection ->
                        val result = when (receiptSection) {
                            is PrintableText -> printData(receiptSection)
                            is PrintableBitmap -> printImage(receiptSection)
                        }
                        // Returning here skips the remaining sections, while the finally block
                        // still resets the state.
                        if (result is CommonResult.Error) {
                            return result.error.toCommonError()
                        }
                    }
                }
                is CommonResult.Error -> return CommonResult.Error(DefaultMposError(ErrorType.ACCESSORY_COMPONENT_PRINTER_ERROR, renderedSections.error))
            }
            return CommonResult.Success(Unit)
        } finally {
            state = NORMAL
        }
    }

    override fun printReceipt(layout: PrintLayout, listener: ReceiptPrintingListener) {
        // The check and the set happen in one synchronized block, so two callers cannot both see
        // NORMAL and start printing.
        synchronized(this) {
            if (isBusy()) {
                listener.failure(layout, DefaultMposError(ErrorType.ACCESSORY_COMPONENT_PRINTER_BUSY, "Printer busy"))
                return
            }
            state = BUSY
        }

        // A new scope is made on each call, so the caller returns at once and the listener is
        // called from an IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            when (val result = printLayout(layout)) {
                is CommonResult.Success -> listener.success(layout)
                is CommonResult.Error -> listener.failure(layout, result.error)
            }
        }
    }

    override fun printReceipt(transactionReceipt: Receipt, listener: ReceiptPrintingListener) {
        // Wrapping the receipt lets both overloads share the same busy check and print path.
        printReceipt(BackendReceiptLayout(transactionReceipt), listener)
    }

    override fun abort() {
    }

    override fun getType(): AccessoryComponentType {
        return AccessoryComponentType.PRINTER
    }

    override fun isBusy(): Boolean {
        return state != NORMAL
    }

    companion object {
        internal const val TAG = "PaxPrinterAccessoryComponent"
        private const val PAX_A920_PRINTER_WIDTH_PIXELS = 384
    }
}
