/*
 * Bridges the callback-based PosLinkPrintListener to a suspended coroutine. Either print outcome
 * resumes the captured continuation, with Success(Unit) or with the PosLinkError wrapped in an
 * Error. Errors are also logged under the printer component's tag.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.obfuscated.PaxPrinterAccessoryComponent.Companion.TAG
import io.mpos.accessories.pax.poslink.api.PosLinkPrintListener
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors.PosLinkError
import io.mpos.logger.logError
import io.mpos.shared.CommonResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationPrintListener(private val continuation: Continuation<CommonResult<Unit, PosLinkError>>) : PosLinkPrintListener() {
    override fun onPrintSuccess() {
        continuation.resume(CommonResult.Success(Unit))
    }

    override fun onPrintError(error: PosLinkError) {
        logError(TAG, "Printing failed: ${error.code}:${error.msgs}")
        continuation.resume(CommonResult.Error(error))
    }
}
