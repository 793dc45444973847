package io.mpos.accessories.pax.poslink.api.model

/**
 * The payment app's result codes and texts, and what they mean to the driver.
 */
object PosLinkErrors {

    enum class PosLinkError(val code: String, vararg messages: String) {
        OK("000000", "OK"),
        DECLINED("000100", "DECLINED", "DECLINE"),
        EMV_DECLINED("000100", "EMV DECLINED"),
        CHIP_REJECTED("100021", "CHIP REJECTED"),
        CHIP_READ_ERROR("100022", "CHIP READ ERROR", "CARD REMOVED"),
        CHIP_ERROR("100023", "CHIP ERROR"),
        NO_MATCHING_APPLICATION("100024", "NO MATCHING APPLICATION"),
        FALL_FORWARD("100025", "FALL FORWARD", "USE CHIP READER"),
        ABORTED("100002", "ABORTED"),
        USER_ABORTED("100002", "ABORTED BY USER", "USER ABORTED"),
        TIMEOUT("100001", "TIMEOUT"),
        PIN_TIMEOUT("100001", "PIN TIMEOUT"),
        CARD_BLOCKED("100026", "CARD BLOCKED"),
        SEE_PHONE("100027", "SEE PHONE"),
        RESTART("100028", "RESTART"),
        MULTIPLE_CARDS("100029", "MULTIPLE CARDS"),
        TRY_AGAIN("100030", "TRY AGAIN"),
        WRONG_PIN("100031", "WRONG PIN"),
        LAST_PIN_TRY("100032", "LAST PIN TRY"),
        BROAD_POS_NOT_FOUND("100040", "BROADPOS NOT FOUND"),
        RKI_MISSING("100041", "RKI MISSING"),
        PRINTER_COVER_OPEN("200001", "PRINTER COVER OPEN"),
        PRINTER_OUT_OF_PAPER("200002", "PRINTER OUT OF PAPER"),
        PRINTER_BUSY("200003", "PRINTER BUSY"),
        PRINTER_UNFINISHED("200004", "PRINTER UNFINISHED"),
        PRINTER_LOW_VOLTAGE("200005", "PRINTER LOW VOLTAGE"),
        PRINTER_BAR_ERROR("200006", "PRINTER BAR ERROR"),
        PRINTER_MALFUNCTION("200007", "PRINTER MALFUNCTION"),
        PRINTER_FONT_NOT_INSTALLED("200008", "PRINTER FONT NOT INSTALLED"),
        PRINTER_OVER_HEATS("200009", "PRINTER OVER HEATS"),
        UNKNOWN("");

        /** The result texts that stand for the error. */
        val msgs: List<String> = messages.toList()
    }

    /**
     * The error of a result: the one with the code and the text, else the first (the most general) with the code,
     * else the first with the text, else UNKNOWN.
     */
    fun lookup(code: String?, txt: String?): PosLinkError {
        val text = txt?.trim()?.uppercase() ?: ""
        val withCode = PosLinkError.entries.filter { it.code == code }
        return withCode.firstOrNull { text in it.msgs }
            ?: withCode.firstOrNull()
            ?: PosLinkError.entries.firstOrNull { text.isNotEmpty() && text in it.msgs }
            ?: PosLinkError.UNKNOWN
    }

    /**
     * Whether the cardholder ended the entry on purpose (as skipping the PIN), not the app or a timeout.
     */
    fun aborted(error: PosLinkError): Boolean = error == PosLinkError.USER_ABORTED
}
