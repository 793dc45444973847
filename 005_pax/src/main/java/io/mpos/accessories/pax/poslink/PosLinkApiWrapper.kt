/*
 * Connects the SDK's terminal abstractions to the PosLink object by turning each operation into
 * one request map with a type and string fields. call sends such a map and blocks for the result
 * map. send posts a message without waiting and is used for aborts and for answers to questions.
 * The factory methods return handler objects whose methods run their request on a new named thread
 * and pass the converted result to a finish adapter. Questions is their shared base, routing
 * events that arrive during a request to the stage manager and the PIN callbacks.
 */
package io.mpos.accessories.pax.poslink

import android.content.Context
import android.graphics.Bitmap
import io.mpos.accessories.pax.poslink.api.ChecksumResult
import io.mpos.accessories.pax.poslink.api.PaxPinEntryCallback
import io.mpos.accessories.pax.poslink.api.PaxPinEntryProxy
import io.mpos.accessories.pax.poslink.api.PosLingConfigUpdateResponse
import io.mpos.accessories.pax.poslink.api.PosLinkCommSettingsWrapper
import io.mpos.accessories.pax.poslink.api.PosLinkConfigUpdater
import io.mpos.accessories.pax.poslink.api.PosLinkEnterPinCallback
import io.mpos.accessories.pax.poslink.api.PosLinkInputAccountStageManager
import io.mpos.accessories.pax.poslink.api.PosLinkMotoSecureInputWatcher
import io.mpos.accessories.pax.poslink.api.PosLinkPrintListener
import io.mpos.accessories.pax.poslink.api.PosLinkPrinter
import io.mpos.accessories.pax.poslink.api.PosLinkPrinterFormatter
import io.mpos.accessories.pax.poslink.api.PosLinkVersionCollector
import io.mpos.accessories.pax.poslink.api.SoftwareVersionResult
import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkAuthorizeFinishAdapter
import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkDetectCardFinishAdapter
import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkRemoveCardFinishAdapter
import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkRequestPinFinishAdapter
import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkStartTransactionFinishAdapter
import io.mpos.accessories.pax.poslink.api.handlers.PosLinkDetectCardHandler
import io.mpos.accessories.pax.poslink.api.handlers.PosLinkGetPinBlockHandler
import io.mpos.accessories.pax.poslink.api.handlers.PosLinkOnlineAuthorizedHandler
import io.mpos.accessories.pax.poslink.api.handlers.PosLinkRemoveCardHandler
import io.mpos.accessories.pax.poslink.api.handlers.PosLinkSecureEntryHandler
import io.mpos.accessories.pax.poslink.api.handlers.PosLinkTransactionHandler
import io.mpos.accessories.pax.poslink.api.model.CardDetails
import io.mpos.accessories.pax.poslink.api.model.EmvDetails
import io.mpos.accessories.pax.poslink.api.model.PosLinkActiveInterface
import io.mpos.accessories.pax.poslink.api.model.PosLinkAuthorizeCardResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkCompleteOnlineEMVResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkContactlessIndicatorState
import io.mpos.accessories.pax.poslink.api.model.PosLinkDetectCardResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkEntryMode
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.accessories.pax.poslink.api.model.PosLinkGetPinBlockResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkLoggableResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkRemoveCardResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkSecureEntryResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkTransactionResponse
import io.mpos.logger.logDebug
import stubs.pax.PosLink
import java.io.File
import java.nio.ByteBuffer
import java.util.Base64
import kotlin.concurrent.thread

/**
 * This SDK's wrapper around PAX's POSLink library, through which the driver reaches the terminal's payment app
 * (BroadPOS). Each request goes to the payment app whole, with what it needs; the app's questions on the way
 * (the contactless indicator, the application to choose, the PIN pad's keys, the secure keyboard's keys) are
 * handed to the driver's callbacks, and its answer comes back as the request's response.
 */
object PosLinkApiWrapper {

    /**
     * Sixty seconds, the default for calls made without comm settings, such as the serial number,
     * kiosk mode and printer requests.
     */
    private const val TIMEOUT_MILLIS = 60000L
    /**
     * Set by installLogger; when true, call logs every request and result map in full.
     */
    private var debug = false

    @JvmStatic
    fun installLogger(context: Context, debug: Boolean) {
        this.debug = debug
    }

    /**
     * The timeout string is parsed with toLong, so "30000" works and a non-numeric string throws
     * NumberFormatException.
     */
    @JvmStatic
    fun createPosLinkCommSettingsWrapper(timeout: String) = PosLinkCommSettingsWrapper(timeout.toLong())

    /** The POSLink library, connected to the payment app. */
    @JvmStatic
    fun posLink(): PosLink = PosLink.get()

    internal fun call(
        type: String, fields: Map<String, String?> = emptyMap(), timeoutMillis: Long = TIMEOUT_MILLIS,
        events: (Map<String, String>) -> Unit = {},
    ): Map<String, String> {
        // Null-valued fields are dropped, and the type is added last, so with Kotlin's map plus it
        // replaces any field using the same key. Fields {"file" to "a", "x" to null} with type
        // "checksum" become {"file" to "a", PosLink.TYPE to "checksum"}.
        val request = fields.filterValues { it != null }.mapValues { it.value!! } + (PosLink.TYPE to type)
        if (debug) logDebug("PosLink", "request $request")
        // Callers judge success only through resultCode and resultTxt in the returned map.
        val result = posLink().request(request, events, timeoutMillis)
        if (debug) logDebug("PosLink", "result $result")
        return result
    }

    internal fun send(type: String, vararg fields: Pair<String, String?>) {
        // Waits for no result; used for aborts and for the stage manager's answers while a call is
        // still running.
        posLink().send(fields.filter { it.second != null }.associate { it.first to it.second!! } + (PosLink.TYPE to type))
    }

    /** A field of POSLink's answer: as POSLink's response fields, never null (empty where the app gives nothing). */
    private fun Map<String, String>.text(key: String) = this[key] ?: ""

    private fun Map<String, String>.code() = text("resultCode")

    private fun Map<String, String>.txt() = text("resultTxt")

    /**
     * A request counts as successful only when PosLinkErrors maps its code and text to OK; both
     * are empty strings when absent.
     */
    private fun Map<String, String>.isOk() = PosLinkErrors.lookup(code(), txt()) == PosLinkErrors.PosLinkError.OK

    private fun Map<String, String>.entryMode() =
        this["entryMode"]?.let { runCatching { PosLinkEntryMode.valueOf(it) }.getOrNull() } ?: PosLinkEntryMode.UNKNOWN

    /**
     * Absent keys become empty strings, so these models never receive null fields.
     */
    private fun Map<String, String>.cardDetails() = CardDetails(text("maskedPAN"), text("serviceCode"), text("expiry"), text("cardholder"))

    private fun Map<String, String>.emvDetails() = EmvDetails(
        text("emvData"), text("authorizationResult"), text("sred"), text("ksn"), text("track1"), text("track2"), text("onlinePINFlag"),
    )

    @JvmStatic
    fun getSerialNumber(context: Context): String = call("serial")["serial"] ?: ""

    @JvmStatic
    fun setKioskMode(context: Context, enable: Boolean) {
        call("setKioskMode", mapOf("enable" to enable.toString()))
    }

    @JvmStatic
    fun isKioskMode(context: Context): Boolean = call("kioskMode")["kiosk"].toBoolean()

    /** Ends the request running, as the app is killed. */
    @JvmStatic
    fun forceAbort() {
        // Any exception from send is swallowed, so forceAbort never throws.
        runCatching { send("abort", "reason" to "forceAbort") }
    }

    @JvmStatic
    fun createConfigUpdater(context: Context, comm: PosLinkCommSettingsWrapper) = PosLinkConfigUpdater { file ->
        val result = call("updateConfig", mapOf("file" to file.name, "data" to Base64.getEncoder().encodeToString(file.readBytes())), comm.timeoutMillis)
        // The local file is deleted only after the app reports OK, so a failed update leaves it in
        // place. A failed deletion after a successful update is reported as its own outcome.
        when {
            !result.isOk() -> PosLingConfigUpdateResponse.Failure(result.code(), result.txt())
            !file.delete() -> PosLingConfigUpdateResponse.FileDeletionFailure(file.name)
            else -> PosLingConfigUpdateResponse.Success
        }
    }

    @JvmStatic
    fun createVersionCollector(context: Context, comm: PosLinkCommSettingsWrapper) = object : PosLinkVersionCollector {
        override fun getSoftwareVersion(): SoftwareVersionResult {
            val result = call("version", timeoutMillis = comm.timeoutMillis)
            // Missing version fields become empty strings in an otherwise successful result.
            return if (result.isOk()) SoftwareVersionResult.Success(result["broadPosVersion"] ?: "", result["osVersion"] ?: "")
            else SoftwareVersionResult.Failure(result.code(), result.txt())
        }

        override fun checkChecksum(fileName: String): ChecksumResult {
            val result = call("checksum", mapOf("file" to fileName), comm.timeoutMillis)
            return if (result.isOk()) ChecksumResult.Success(result["checksum"] ?: "") else ChecksumResult.Failure(result.code(), result.txt())
        }
    }

    /** Hands the payment app's questions during a card reading to the stage manager and the PIN callbacks. */
    private open class Questions(private val comm: PosLinkCommSettingsWrapper) : PaxPinEntryProxy {
        @Volatile
        private var pinEntry: PaxPinEntryCallback? = null
        @Volatile
        private var pinResult: ((String, String) -> Unit)? = null
        /**
         * Each handler sets this before it asks, and events read it while the request runs.
         */
        var stageManager: PosLinkInputAccountStageManager? = null
        var pinCallback: PosLinkEnterPinCallback? = null

        override fun handleInputPinStart(callback: PaxPinEntryCallback, result: (String, String) -> Unit) {
            pinEntry = callback
            pinResult = result
        }

        fun ask(type: String, fields: Map<String, String?>): Map<String, String> {
            // Before each request, the stage manager gets a function that posts its answer through
            // send, typed by the answer and carrying the value, while the request itself is still
            // waiting.
            stageManager?.answer = { answer, value -> send(answer, "value" to value) }
            // Events are dispatched by their name field, and names not listed are ignored. For
            // cardEvent, a missing or unknown state is passed on as null, since runCatching
            // absorbs both the null assertion and valueOf. For selectApp, keys app.10, app.2 and
            // app.1 are ordered by number as 1, 2, 10 rather than by string as 1, 10, 2; a
            // non-numeric suffix throws.
            return call(type, fields, comm.timeoutMillis) { event ->
                when (event["name"]) {
                    "cardEvent" -> stageManager?.onCardEvent(runCatching { PosLinkContactlessIndicatorState.valueOf(event["state"]!!) }.getOrNull())
                    "selectApp" -> stageManager?.selectEMVApp(
                        event.keys.filter { it.startsWith("app.") }.sortedBy { it.substring(4).toInt() }.map { event[it]!! })
                    "fallback" -> stageManager?.fallbackToSwipe()
                    "pinStart" -> pinCallback?.onEnterPinStart()
                    "pinTouch" -> pinEntry?.onTouchPINPad()
                    "pinKey" -> pinEntry?.onAddedPinCharacter()
                    "pinClear" -> pinEntry?.onClearPin()
                    "pinResult" -> pinResult?.invoke(event["resultCode"] ?: "", event["resultTxt"] ?: "")
                }
            }
        }

        /**
         * Sends abort without a reason field, unlike forceAbort.
         */
        fun abort() = send("abort")
    }

    @JvmStatic
    fun createDetectCardHandler(
        context: Context,
        commSettingsWrapper: PosLinkCommSettingsWrapper,
        interfaces: MutableSet<PosLinkActiveInterface>,
        isAccessibilityModeEnabled: Boolean,
        emvTagList: String,
        interleaveStartAction: () -> Unit,
        interleaveEndAction: () -> Unit,
    ): PosLinkDetectCardHandler = object : Questions(commSettingsWrapper), PosLinkDetectCardHandler {
        override fun detectCard(finishAdapter: PosLinkDetectCardFinishAdapter, stageManager: PosLinkInputAccountStageManager) {
            this.stageManager = stageManager
            // The request blocks, so it runs on its own thread and the result is delivered through
            // the finish adapter.
            thread(name = "PosLink detectCard") {
                interleaveStartAction()
                val result = try {
                    // Interfaces are sent comma-joined, so a set holding A and B becomes "A,B".
                    ask("detectCard", mapOf("interfaces" to interfaces.joinToString(","),
                        "accessibility" to isAccessibilityModeEnabled.toString(), "tags" to emvTagList))
                } finally {
                    // interleaveEndAction runs even if ask throws; the exception then ends the
                    // thread without calling the finish adapter.
                    interleaveEndAction()
                }
                finishAdapter.onFinish(PosLinkDetectCardResponse(result.code(), result.txt(), result.entryMode(), result.cardDetails(), result.emvDetails()))
            }
        }
    }

    /**
     * The card transaction of [amount] and [cashback] (in the currency's minor unit) in the currency of ISO number
     * [currency]: reading the card, then its EMV processing up to the first cryptogram.
     */
    @JvmStatic
    fun createTransactionHandler(
        commSettingsWrapper: PosLinkCommSettingsWrapper,
        amount: String, cashback: String, currency: String,
        interfaces: Set<PosLinkActiveInterface>,
        isAccessibilityModeEnabled: Boolean,
        emvTagList: String,
        interleaveStartAction: () -> Unit,
        interleaveEndAction: () -> Unit,
    ): PosLinkTransactionHandler = object : Questions(commSettingsWrapper), PosLinkTransactionHandler {
        override fun start(finishAdapter: PosLinkStartTransactionFinishAdapter, stageManager: PosLinkInputAccountStageManager, pinCallback: PosLinkEnterPinCallback) {
            // Both callbacks are stored before the thread starts, so events arriving during the
            // request already find them.
            this.stageManager = stageManager
            this.pinCallback = pinCallback
            thread(name = "PosLink inputAccount") {
                interleaveStartAction()
                val result = try {
                    ask("inputAccount", mapOf("amount" to amount, "cashback" to cashback, "currency" to currency,
                        "interfaces" to interfaces.joinToString(","), "accessibility" to isAccessibilityModeEnabled.toString(), "tags" to emvTagList))
                } finally {
                    interleaveEndAction()
                }
                // cvm stays null when the app returns none.
                finishAdapter.onFinish(PosLinkTransactionResponse(result.code(), result.txt(), result.entryMode(), result.cardDetails(),
                    result.emvDetails(), result["cvm"]))
            }
        }

        // Its amount and currency parameters shadow the factory's, so the values sent are those
        // passed to authorize. It runs without the interleave actions.
        override fun authorize(finishAdapter: PosLinkAuthorizeFinishAdapter, pinCallback: PosLinkEnterPinCallback, amount: String, currency: String) {
            this.pinCallback = pinCallback
            thread(name = "PosLink authorize") {
                val result = ask("authorize", mapOf("tags" to emvTagList, "amount" to amount, "currency" to currency))
                // A missing pinBypassed field reads as false; emvData and cvm may be null, while
                // the other strings default to empty.
                finishAdapter.onFinish(PosLinkAuthorizeCardResponse(result.code(), result.txt(), result["emvData"],
                    result["authorizationResult"] ?: "", result["pinBlock"] ?: "", result["ksn"] ?: "",
                    result["pinBypassed"].toBoolean(), result["cvm"]))
            }
        }
    }

    @JvmStatic
    fun createPosLinkOnlineAuthorizedHandler(posLink: PosLink, comm: PosLinkCommSettingsWrapper) =
        PosLinkOnlineAuthorizedHandler { response, isOnline, status, tagList ->
            val result = call("completeOnline", mapOf("authResponseCode" to response.authResponseCode, "authData" to response.authData,
                "script1" to response.script1, "script2" to response.script2, "online" to isOnline.toString(),
                "status" to status.name, "tags" to tagList), comm.timeoutMillis)
            PosLinkCompleteOnlineEMVResponse(result.code(), result.txt(), result["emvData"], result["authorizationResult"] ?: "")
        }

    /** The online PIN of the card read, where the cardholder may skip it if [allowPinBypass]. */
    @JvmStatic
    fun createGetPinBlockHandler(comm: PosLinkCommSettingsWrapper, allowPinBypass: Boolean): PosLinkGetPinBlockHandler =
        object : Questions(comm), PosLinkGetPinBlockHandler {
            override fun getPinBlock(finishAdapter: PosLinkRequestPinFinishAdapter, pinCallback: PosLinkEnterPinCallback) {
                this.pinCallback = pinCallback
                thread(name = "PosLink getPinBlock") {
                    // allowBypass is sent as "true" or "false"; pinBlock and ksn in the response
                    // default to empty strings.
                    val result = ask("getPinBlock", mapOf("allowBypass" to allowPinBypass.toString()))
                    finishAdapter.onFinish(PosLinkGetPinBlockResponse(result.code(), result.txt(), result["pinBlock"] ?: "", result["ksn"] ?: ""))
                }
            }
        }

    @JvmStatic
    fun createRemoveCardHandler(comm: PosLinkCommSettingsWrapper): PosLinkRemoveCardHandler = object : PosLinkRemoveCardHandler {
        override fun removeCard(finishAdapter: PosLinkRemoveCardFinishAdapter) {
            thread(name = "PosLink removeCard") {
                val result = call("removeCard", timeoutMillis = comm.timeoutMillis)
                finishAdapter.onFinish(PosLinkRemoveCardResponse(result.code(), result.txt()))
            }
        }

        override fun abort() = send("abort")
    }

    @JvmStatic
    fun createSecureEntryHandler(comm: PosLinkCommSettingsWrapper): PosLinkSecureEntryHandler = object : PosLinkSecureEntryHandler {
        // Turns a result into a response holding only the code and text.
        private fun Map<String, String>.response() = PosLinkLoggableResponse(code(), txt())

        // Adds the SRED data, the key serial number and the masked PAN, each empty when absent;
        // enter and finish use it.
        private fun Map<String, String>.entry() =
            PosLinkSecureEntryResponse(code(), txt(), this["sred"] ?: "", this["ksn"] ?: "", this["maskedPan"] ?: "")

        override fun start(workflowType: io.mpos.accessories.pax.poslink.api.model.PosLinkWorkflowType,
                           transactionType: io.mpos.accessories.pax.poslink.api.model.PosLinkTransactionType) =
            call("manualStart", mapOf("workflow" to workflowType.name, "transactionType" to transactionType.name), comm.timeoutMillis).response()

        override fun enter(
            field: String, coordinates: io.mpos.accessories.pax.poslink.api.model.PosLinkScreenCoordinates,
            watcher: PosLinkMotoSecureInputWatcher, onAccept: () -> Unit, onAbort: () -> Unit,
        ) = call("manualEnter", mapOf("field" to field, "x" to "${coordinates.x}", "y" to "${coordinates.y}",
            "width" to "${coordinates.width}", "height" to "${coordinates.height}"), comm.timeoutMillis) { event ->
            when (event["name"]) {
                "keyAdded" -> watcher.onAddedSecurityCharacter()
                "keyDeleted" -> watcher.onDeletedSecurityCharacter()
                "accept" -> onAccept()
                "abort" -> onAbort()
            }
        }.entry()

        override fun setExpiry(month: Int, year: Int) =
            call("manualExpiry", mapOf("month" to "$month", "year" to "$year"), comm.timeoutMillis).response()

        override fun finish() = call("manualFinish", timeoutMillis = comm.timeoutMillis).entry()

        override fun setUiConfiguration(configuration: io.mpos.accessories.pax.poslink.api.model.PosLinkSecureFieldUiConfiguration) {
            // The configuration is sent as its toString text, and the result is discarded.
            call("manualUi", mapOf("configuration" to configuration.toString()), comm.timeoutMillis)
        }

        override fun abort() = send("abort")
    }

    @JvmStatic
    fun createPrinter(context: Context): PosLinkPrinter = object : PosLinkPrinter {
        // Gray level and width stay 0 until set, and every print sends them.
        private var gray = 0
        private var width = 0

        override fun setGray(level: Int) {
            gray = level
        }

        override fun setPrintWidth(width: Int) {
            this.width = width
        }

        // Anything but a "true" field, including an absent one, gives false.
        override fun recommendedWidthAvailableForModel(model: String) = call("printerWidth", mapOf("model" to model))["available"].toBoolean()

        private fun print(fields: Map<String, String>, listener: PosLinkPrintListener, cutPaper: Boolean) {
            // Map plus lets gray, width and cut override keys of the same name in fields.
            val result = call("print", fields + mapOf("gray" to "$gray", "width" to "$width", "cut" to "$cutPaper"))
            // Failures are translated by PosLinkErrors.lookup before they reach the listener.
            if (result.isOk()) listener.onPrintSuccess() else listener.onPrintError(PosLinkErrors.lookup(result.code(), result.txt()))
        }

        override fun print(text: String, listener: PosLinkPrintListener, cutPaper: Boolean) = print(mapOf("text" to text), listener, cutPaper)

        /** The image goes as its size and its pixels (ARGB, 4 bytes each, row by row). */
        override fun print(bitmap: Bitmap, listener: PosLinkPrintListener, cutPaper: Boolean) {
            val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            // ByteBuffer is big-endian by default, so each pixel's int is written as alpha, red,
            // green and blue bytes. A 2x3 bitmap gives 6 pixels, 24 bytes and the image field
            // "2x3".
            val data = ByteBuffer.allocate(pixels.size * 4).apply { asIntBuffer().put(pixels) }.array()
            print(mapOf("image" to "${bitmap.width}x${bitmap.height}", "data" to Base64.getEncoder().encodeToString(data)), listener, cutPaper)
        }
    }

    /** The printer's markup: text, and tags in brackets for the font, the alignment and barcodes. */
    @JvmStatic
    fun createPrinterFormatter(): PosLinkPrinterFormatter = object : PosLinkPrinterFormatter {
        // Text accumulates across calls and build does not clear it, so clear must be called
        // before formatting another receipt.
        private val markup = StringBuilder()
        override fun addContent(text: String) {
            markup.append(text)
        }
        override fun addLineSeparator() {
            markup.append('\n')
        }
        override fun addSmallFont() {
            markup.append("[small]")
        }
        override fun addNormalFont() {
            markup.append("[normal]")
        }
        override fun addBigFont() {
            markup.append("[big]")
        }
        override fun addInvert() {
            markup.append("[invert]")
        }
        override fun addLeftAlign() {
            markup.append("[left]")
        }
        override fun addCenterAlign() {
            markup.append("[center]")
        }
        override fun addRightAlign() {
            markup.append("[right]")
        }
        // addBarcode(2, 50, "123") appends "[barcode 2 50]123[/barcode]".
        override fun addBarcode(type: Int, height: Int, content: String) {
            markup.append("[barcode $type $height]").append(content).append("[/barcode]")
        }
        // Calling addCenterAlign, addBigFont and addContent("Total") in that order gives
        // "[center][big]Total".
        override fun build() = markup.toString()
        override fun clear() {
            markup.setLength(0)
        }
    }
}
