package io.mpos.accessories.pax.poslink.api

import android.graphics.Bitmap
import io.mpos.accessories.pax.poslink.api.model.PosLinkContactlessIndicatorState
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors.PosLinkError
import java.io.File

/** How long a request to the payment app may take. */
class PosLinkCommSettingsWrapper(val timeoutMillis: Long)

fun interface PosLinkConfigUpdater {
    fun updateConfig(file: File): PosLingConfigUpdateResponse
}

sealed class PosLingConfigUpdateResponse {
    object Success : PosLingConfigUpdateResponse()
    data class Failure(val resultCode: String, val resultTxt: String) : PosLingConfigUpdateResponse()
    data class FileDeletionFailure(val filename: String) : PosLingConfigUpdateResponse()
}

sealed class SoftwareVersionResult {
    data class Success(val broadPosVersion: String, val osVersion: String) : SoftwareVersionResult()
    data class Failure(val resultCode: String, val resultTxt: String) : SoftwareVersionResult()
}

sealed class ChecksumResult {
    data class Success(val checksum: String) : ChecksumResult()
    data class Failure(val errorCode: String, val errorMessage: String) : ChecksumResult()
}

/** Reads the payment app's versions and the checksums of its configuration files. */
interface PosLinkVersionCollector {
    fun getSoftwareVersion(): SoftwareVersionResult

    fun checkChecksum(fileName: String): ChecksumResult
}

/**
 * Takes the payment app's questions while it reads a card: the contactless indicator, the applications to choose
 * from (each a JSON object with appName and aid), a fallback to the stripe. The driver answers with
 * [onAppSelected] or ends the reading with [onAborted].
 */
abstract class PosLinkInputAccountStageManager {
    internal var answer: ((String, String?) -> Unit)? = null

    open fun onCardEvent(state: PosLinkContactlessIndicatorState?) {}

    abstract fun selectEMVApp(json: List<String>)

    abstract fun fallbackToSwipe()

    fun onAppSelected(json: String) {
        answer?.invoke("appSelected", json)
    }

    fun onAborted(reason: String) {
        answer?.invoke("abort", reason)
    }
}

/** Told when the payment app starts a PIN entry. */
fun interface PosLinkEnterPinCallback {
    fun onEnterPinStart()
}

/** The PIN pad's key events. */
interface PaxPinEntryCallback {
    fun onTouchPINPad()

    fun onAddedPinCharacter()

    fun onClearPin()
}

/** Hands the PIN pad's key events of the entry that started, and the entry's result code and text. */
fun interface PaxPinEntryProxy {
    fun handleInputPinStart(callback: PaxPinEntryCallback, result: (String, String) -> Unit)
}

/** The secure keyboard's characters typed into a secure field. */
interface PosLinkMotoSecureInputWatcher {
    fun onAddedSecurityCharacter()

    fun onDeletedSecurityCharacter()
}

abstract class PosLinkPrintListener {
    abstract fun onPrintSuccess()

    abstract fun onPrintError(error: PosLinkError)
}

/** The terminal's printer. */
interface PosLinkPrinter {
    fun setGray(level: Int)

    fun setPrintWidth(width: Int)

    /** Whether the printer knows the paper width of the terminal model. */
    fun recommendedWidthAvailableForModel(model: String): Boolean

    fun print(text: String, listener: PosLinkPrintListener, cutPaper: Boolean)

    fun print(bitmap: Bitmap, listener: PosLinkPrintListener, cutPaper: Boolean)
}

/** Builds the printer's markup. */
interface PosLinkPrinterFormatter {
    fun addContent(text: String)
    fun addLineSeparator()
    fun addSmallFont()
    fun addNormalFont()
    fun addBigFont()
    fun addInvert()
    fun addLeftAlign()
    fun addCenterAlign()
    fun addRightAlign()
    fun addBarcode(type: Int, height: Int, content: String)
    fun build(): String
    fun clear()
}
