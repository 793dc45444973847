/*
 * Builds DefaultMposError objects from PosLink results. The error type comes from
 * PosLinkErrorMapper, and the message joins the code and text with a colon. A null part shows up
 * as the word null, so a null code with the text Aborted gives null:Aborted.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.shared.errors.DefaultMposError

internal object MposErrorFactory {
    /**
     * Classifies the raw code and text through PosLinkErrors.lookup first, while fromPosLinkError
     * takes an error that is already classified.
     */
    fun fromResultCode(resultCode: String, resultText: String) =
        createError(PosLinkErrorMapper.lookupErrorType(resultCode, resultText), resultCode, resultText)

    fun fromPosLinkError(error: PosLinkErrors.PosLinkError, errorCode: String?, errorTxt: String?) =
        createError(PosLinkErrorMapper.toErrorType(error), errorCode, errorTxt)

    private fun createError(errorType: ErrorType, errorCode: String?, errorTxt: String?) =
        DefaultMposError(errorType, "$errorCode:$errorTxt")
}
