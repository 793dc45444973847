/*
 * Turns the accessory's callback-based tip prompt into a suspending call that returns a
 * CommonResult. askForTip sends only basic tipping parameters to requestTip and answers every
 * other kind at once with an error. requestTip suspends until an AskForTipCallback, bound to the
 * continuation, resumes it with the accessory's answer. If the waiting coroutine is cancelled, the
 * accessory request is aborted. Type, busy state and abort are passed straight to the wrapped
 * component.
 */
package io.mpos.accessories.miura.obfuscated

import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.AskForTipListener
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters

import java.math.BigDecimal
import java.util.concurrent.CancellationException

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

internal class MiuraTippingComponent2(tipRequestComponent: MiuraTippingComponent) : AccessoryComponent, TippingAccessoryComponent {
    private val tipRequestComponent: TipRequestComponent = tipRequestComponent

    /**
     * Resumes only while the continuation is still active. A listener call that arrives after
     * cancellation, or after an earlier listener call, is dropped, because resuming a continuation
     * twice throws IllegalStateException.
     */
    private fun resumeIfActive(continuation: CancellableContinuation<CommonResult<TipResult, MposError>>, commonResult: CommonResult<TipResult, MposError>) {

        if (continuation.isActive) {
            continuation.resume(commonResult)
        }

    }

    /**
     * Maps each listener call to a result. A user cancel becomes a Success holding
     * TipResult.Cancel, not an Error, so callers must check the TipResult variant as well.
     */
    private class AskForTipCallback(
            private val component: MiuraTippingComponent2,
            private val continuation: CancellableContinuation<CommonResult<TipResult, MposError>>)
        : AskForTipListener {

        override fun failure(error: MposError) {
            component.resumeIfActive(continuation, CommonResult.Error(error))
        }

        override fun success(tipAmount: BigDecimal) {
            component.resumeIfActive(continuation, CommonResult.Success(TipResult.Accept(tipAmount)))
        }

        override fun cancel() {
            component.resumeIfActive(continuation, CommonResult.Success(TipResult.Cancel))
        }
    }

    override suspend fun askForTip(tippingParameters: TippingParameters,
                           transactionParameters: TransactionParameters): CommonResult<TipResult, MposError> {
        // Only BasicTippingParameters reach the accessory. The other variants return
        // ACCESSORY_ERROR without touching the device.
        return when(tippingParameters) {
            is TippingParameters.BasicTippingParameters -> requestTip(tippingParameters, transactionParameters)
            is TippingParameters.Percentage -> notSupported("percentage tipping")
            is TippingParameters.Fixed -> notSupported("fixed tipping")
            is TippingParameters.PercentageChoice -> notSupported("percentage choice tipping")
        }
    }

    private suspend fun requestTip(basicTippingParameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters): CommonResult<TipResult, MposError> {
        @Suppress("USELESS_CAST", "RemoveExplicitTypeArguments")
        val result: CommonResult<TipResult, MposError> = try {
            // The block only registers the callback and starts the request. The coroutine stays
            // suspended until one of the listener methods resumes it.
            suspendCancellableCoroutine<CommonResult<TipResult, MposError>> { continuation ->
                tipRequestComponent.requestTip(basicTippingParameters, transactionParameters, AskForTipCallback(component = this@MiuraTippingComponent2, continuation = continuation))
            }
        } catch (e: CancellationException) {
            // Stops the accessory from going on with the prompt after the caller has stopped
            // waiting. Rethrowing keeps the cancellation moving up to the caller.
            tipRequestComponent.abort()
            throw e
        }
        return when(result) {
            is CommonResult.Success<TipResult> -> {
                val tipResult = ((result.value as TipResult).let { tippingResult ->
                    when (tippingResult) {
                        is TipResult.Accept -> {
                            when (basicTippingParameters) {
                                // the accessory reports the total, so the tip is the difference to the transaction amount
                                is TippingParameters.BasicTippingParameters.Total -> {
                                    // For example, with a transaction amount of 10.00 and a
                                    // reported total of 12.50, the accepted tip is 2.50.
                                    TipResult.Accept(tippingResult.amount - transactionParameters.amount)
                                }
                                else -> tippingResult
                            }
                        }
                        else -> tippingResult
                    }
                } as TipResult)
                CommonResult.Success(tipResult)
            }
            is CommonResult.Error -> result
        }
    }

    /**
     * The message embeds the given name, for example "The accessory does not support fixed tipping
     * yet!".
     */
    private fun notSupported(name: String): CommonResult<TipResult, DefaultMposError> {
        return CommonResult.Error(DefaultMposError(ErrorType.ACCESSORY_ERROR,
                "The accessory does not support $name yet!"))
    }

    override fun getType(): AccessoryComponentType {
        return tipRequestComponent.type
    }

    override fun isBusy(): Boolean {
        return tipRequestComponent.isBusy()
    }

    /**
     * Aborts whatever request the wrapped component is running. A suspended requestTip waits until
     * a listener call resumes it.
     */
    override fun abort() {
        tipRequestComponent.abort()
    }
}
