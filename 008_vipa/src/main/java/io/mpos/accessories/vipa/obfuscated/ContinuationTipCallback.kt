/*
 * Turns a ResponseCallback into the resumption of a suspended coroutine: the status byte and data
 * are wrapped as a success pair, and the error as a failure.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ContinuationTipCallback(continuation: CancellableContinuation<in CommonResult<Pair<Byte?, String?>, MposError>>) :
    ResponseCallback {
    /**
     * The cast narrows the in-projected type so that resume can be called with a concrete
     * CommonResult.
     */
    private val continuation = continuation as CancellableContinuation<CommonResult<Pair<Byte?, String?>, MposError>>

    override fun onResponse(statusByte: Byte?, findingsData: String?) {
        continuation.resume(CommonResult.Success(statusByte to findingsData))
    }


    override fun onError(error: MposError) {
        continuation.resume(CommonResult.Error(error))
    }
}
