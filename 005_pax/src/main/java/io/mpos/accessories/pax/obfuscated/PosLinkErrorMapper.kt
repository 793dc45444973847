/*
 * Maps PosLink errors onto the SDK's ErrorType. lookupErrorType first classifies a raw result code
 * and text with PosLinkErrors.lookup, then applies the same table as toErrorType.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.errors.ErrorType

internal object PosLinkErrorMapper {
    fun lookupErrorType(code: String, msg: String) =
        toErrorType(PosLinkErrors.lookup(code, msg))

    /**
     * Several PosLink errors share one type. Busy and unfinished both give printer busy. Bar
     * error, malfunction, missing font and overheating all give the generic printer error. Chip
     * read error and chip error both give chip read error. Everything not listed, OK and ABORTED
     * included, falls through to TRANSACTION_ERROR, so a new PosLink error needs its own entry to
     * get a specific type.
     */
    fun toErrorType(error: PosLinkErrors.PosLinkError) = when (error) {
        PosLinkErrors.PosLinkError.PRINTER_COVER_OPEN -> ErrorType.ACCESSORY_COMPONENT_PRINTER_COVER_OPEN
        PosLinkErrors.PosLinkError.PRINTER_OUT_OF_PAPER -> ErrorType.ACCESSORY_COMPONENT_PRINTER_PAPER_LOW_OR_OUT
        PosLinkErrors.PosLinkError.PRINTER_BUSY -> ErrorType.ACCESSORY_COMPONENT_PRINTER_BUSY
        PosLinkErrors.PosLinkError.PRINTER_UNFINISHED -> ErrorType.ACCESSORY_COMPONENT_PRINTER_BUSY
        PosLinkErrors.PosLinkError.PRINTER_LOW_VOLTAGE -> ErrorType.ACCESSORY_COMPONENT_PRINTER_LOW_VOLTAGE
        PosLinkErrors.PosLinkError.PRINTER_BAR_ERROR -> ErrorType.ACCESSORY_COMPONENT_PRINTER_ERROR
        PosLinkErrors.PosLinkError.PRINTER_MALFUNCTION -> ErrorType.ACCESSORY_COMPONENT_PRINTER_ERROR
        PosLinkErrors.PosLinkError.PRINTER_FONT_NOT_INSTALLED -> ErrorType.ACCESSORY_COMPONENT_PRINTER_ERROR
        PosLinkErrors.PosLinkError.PRINTER_OVER_HEATS -> ErrorType.ACCESSORY_COMPONENT_PRINTER_ERROR
        PosLinkErrors.PosLinkError.BROAD_POS_NOT_FOUND -> ErrorType.ACCESSORY_COMPONENT_BROAD_POS_NOT_FOUND_ERROR
        PosLinkErrors.PosLinkError.CHIP_READ_ERROR -> ErrorType.ACCESSORY_COMPONENT_CHIP_READ_ERROR
        PosLinkErrors.PosLinkError.CHIP_ERROR -> ErrorType.ACCESSORY_COMPONENT_CHIP_READ_ERROR
        PosLinkErrors.PosLinkError.RKI_MISSING -> ErrorType.ACCESSORY_COMPONENT_RKI_ERROR
        else -> ErrorType.TRANSACTION_ERROR
    }
}
