/*
 * Adapts the generic success/failure listener to a suspended coroutine. Success resumes it with
 * Unit and ignores the accessory and the result array, while failure resumes it with the error.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class OperationResultListener(continuation: CancellableContinuation<in CommonResult<Unit, MposError>>) : GenericOperationSuccessFailureListener<Accessory, Array<String>> {
    private val continuation = continuation as CancellableContinuation<CommonResult<Unit, MposError>>
    override fun onOperationSuccess(accessory: Accessory?, result: Array<String>?) {
        this.continuation.resume(CommonResult.Success(Unit))
    }

    override fun onOperationFailure(accessory: Accessory?, error: MposError?) {
        // A null error still resumes the waiting caller, but with an internal-inconsistency error,
        // so the coroutine never receives a null failure and never stays suspended.
        this.continuation.resume(CommonResult.Error(error ?: DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "should not be null")))
    }
}
