package io.mpos.accessories.pax.poslink.api.model

enum class PosLinkActiveInterface { MAGSTRIPE, ICC, NFC }

enum class PosLinkContactlessIndicatorState { DISABLED, OFF, IDLE, WAITING_FOR_CARD, COMPLETED, ERROR }

/** How the payment app read the card. */
enum class PosLinkEntryMode { MANUAL, SWIPE, CONTACTLESS, CONTACTLESS_MAGSTRIPE, SCANNER, CHIP, CHIP_FALLBACK_SWIPE, UNKNOWN }

enum class PosLinkTransactionStatus { PENDING, APPROVED, DECLINED, OTHER }

enum class PosLinkWorkflowType { POS, MOTO, GIFT_CARD, EBT }

enum class PosLinkTransactionType { CHARGE, REFUND }

/** The barcode types of PAX's printer, with the number that the printer takes. */
enum class PosLinkBarcodeType(val paxValue: Int) { CODE39(0), CODE128(1), EAN13(2), EAN128(3), PDF417(4), QRCODE(5) }

data class PosLinkScreenCoordinates(val x: Int, val y: Int, val width: Int, val height: Int)

data class PosLinkSecureFieldUiConfiguration(
    val strokeColor: Int, val strokeWidth: Int, val cornerRadius: Int,
    val paddingLeft: Int, val paddingRight: Int, val paddingTop: Int, val paddingBottom: Int,
)

/** The host's answer that completes an online EMV transaction. */
data class PosLinkAuthorizationResponse(val authResponseCode: String?, val authData: String?, val script1: String?, val script2: String?)

/** What the payment app read of the card. */
data class CardDetails(val maskedPAN: String?, val serviceCode: String?, val expiry: String?, val cardholder: String?)

/** The result code and text that every answer of the payment app has. */
open class PosLinkLoggableResponse(val resultCode: String, val resultTxt: String) {
    override fun toString() = "${javaClass.simpleName}($resultCode:$resultTxt)"
}

class PosLinkDetectCardResponse(
    resultCode: String, resultTxt: String,
    val entryMode: PosLinkEntryMode, val cardDetails: CardDetails, val emvDetails: EmvDetails,
) : PosLinkLoggableResponse(resultCode, resultTxt)

class PosLinkTransactionResponse(
    resultCode: String, resultTxt: String,
    val entryMode: PosLinkEntryMode, val cardDetails: CardDetails, val emvDetails: EmvDetails, val cvm: String?,
) : PosLinkLoggableResponse(resultCode, resultTxt)

class PosLinkAuthorizeCardResponse(
    resultCode: String, resultTxt: String,
    val emvData: String?, val authorizationResult: String, val pinBlock: String, val ksn: String,
    val pinBypassStatus: Boolean, val cvm: String?,
) : PosLinkLoggableResponse(resultCode, resultTxt)

class PosLinkCompleteOnlineEMVResponse(
    resultCode: String, resultTxt: String, val emvData: String?, val authorizationResult: String,
) : PosLinkLoggableResponse(resultCode, resultTxt)

/** The PIN block and its KSN, in hex; an empty PIN block when the cardholder skipped the PIN. */
class PosLinkGetPinBlockResponse(resultCode: String, resultTxt: String, val pinBlock: String, val ksn: String) :
    PosLinkLoggableResponse(resultCode, resultTxt)

class PosLinkRemoveCardResponse(resultCode: String, resultTxt: String) : PosLinkLoggableResponse(resultCode, resultTxt)

/** What a secure entry gave: the card data encrypted (SRED and its KSN) and the masked account number. */
class PosLinkSecureEntryResponse(resultCode: String, resultTxt: String, val sred: String, val ksn: String, val maskedPan: String) :
    PosLinkLoggableResponse(resultCode, resultTxt)
