/*
 * Collects EBT card data. askForCardDataWithParameters launches a coroutine that runs
 * requestCardData and then tells the listener of the failure, abort or card data. requestCardData
 * keeps a strict order: UI look, abort callback, session start, accept callback, card number,
 * expiry, voucher and authorisation code, finish, then review. Any step's error ends the request
 * early. busy marks a running request, and abort cancels both the coroutine and the payment app's
 * session. setEbtInteraction must be called before asking.
 */
package io.mpos.accessories.pax.obfuscated

import android.content.Context
import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.DefaultCardData
import io.mpos.accessories.components.interaction.EbtInteraction
import io.mpos.accessories.components.interaction.SecureKeyboardAction
import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.pax.PaxPaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.SecureFieldUiConfiguration
import io.mpos.shared.errors.DefaultMposError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * The EBT (electronic benefits transfer) card data: the card number on the terminal's secure keyboard, then in the
 * app's screens the expiry, the voucher number and its authorisation code, and the cardholder's review.
 */
class PaxEbtComponent(
    private val context: Context,
    private val accessory: PaxPaymentAccessory,
    val posLinkWrapper: PosLinkWrapper = PosLinkWrapper(accessory.posLinkCommSettingsWrapper),
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : AccessoryComponent {
    /**
     * Held weakly, so the component does not keep the app's interaction alive. Once the
     * interaction is collected, ebtFlow throws.
     */
    private var ebtInteraction: WeakReference<EbtInteraction>? = null
    /**
     * CoroutineScope adds a Job when the dispatcher has none, so abort always finds a Job whose
     * children it can cancel. The scope itself stays usable for later asks.
     */
    private val scope = CoroutineScope(dispatcher)
    /**
     * Set for the span of requestCardData and cleared in finally, so a failing or cancelled
     * request frees the component.
     */
    private var busy = false

    override fun getType() = AccessoryComponentType.EBT

    override fun isBusy() = busy

    override fun abort() {
        // Cancels only the running request's coroutine and keeps the scope alive for the next ask.
        scope.coroutineContext[Job]?.cancelChildren()
        posLinkWrapper.abort()
        busy = false
    }

    fun setEbtInteraction(ebtInteraction: WeakReference<EbtInteraction>) {
        this.ebtInteraction = ebtInteraction
    }

    /**
     * Throws when no interaction was set or it has been collected. Each step of requestCardData
     * calls this afresh.
     */
    private fun ebtFlow() = EbtFlow(ebtInteraction?.get() ?: throw MposRuntimeException(
        DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "EBT interaction is not set! Please call setEbtInteraction(ebtInteraction)")))

    fun askForCardDataWithParameters(parameters: AskForCardDataParameters, listener: AskForCardDataListener) {
        scope.launch(block = RunAndReportCoroutine({
            // A second ask while one is running throws before touching busy, so the running
            // request keeps its flag.
            if (busy) throw MposRuntimeException(DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."))
            busy = true
            val result = try {
                requestCardData(parameters)
            } finally {
                busy = false
            }
            when (result) {
                is CommonResult.Error -> {
                    // The payment app's session is aborted on error and on abort; on success
                    // finishCardData has already ended it.
                    posLinkWrapper.abort()
                    listener.failure(result.error)
                }
                is CommonResult.Success -> when (val value = result.value) {
                    is ValueReturn.Aborted -> {
                        posLinkWrapper.abort()
                        listener.aborted(AbortReason.USER_ABORTED)
                    }
                    is ValueReturn.Accepted -> listener.success(value.value)
                }
            }
        }, this, listener))
    }

    /** The secure field's look, as the app's EBT screen wants it (else the app's own). */
    private suspend fun collectUiConfiguration() {
        val configuration = ebtFlow().collectSecureFieldUiConfiguration()
        // Any other answer leaves the payment app's own look.
        if (configuration is ValueReturn.Accepted<SecureFieldUiConfiguration>) {
            posLinkWrapper.setUiConfiguration(configuration.value)
        }
    }

    private suspend fun requestCardData(parameters: AskForCardDataParameters): CommonResult<ValueReturn<DefaultCardData>, MposError> {
        val flow = ebtFlow()
        collectUiConfiguration()
        // Set before the session starts, so an abort on the secure keyboard reaches the flow from
        // the start. The accept callback is set only once the session is up.
        posLinkWrapper.setAbortCallback { flow.onSecureKeyboardAction(SecureKeyboardAction.AbortInput) }
        val started = posLinkWrapper.startTransaction(context, parameters.transactionWorkflowType, parameters.transactionType)
        if (started is CommonResult.Error) {
            return started
        }
        posLinkWrapper.setAcceptCallback { flow.onSecureKeyboardAction(SecureKeyboardAction.AcceptPan) }
        // An error or abort ends the request here. An accepted card number stays with the payment
        // app until finishCardData reads it back.
        when (val pan = PaxCardInteraction(context, flow, posLinkWrapper).runInteraction()) {
            is CommonResult.Error -> return pan
            is CommonResult.Success -> if (pan.value is ValueReturn.Aborted) return CommonResult.Success(ValueReturn.Aborted)
        }
        // The expiry is read as MMYY: "0527" gives month 5 and year 2000 + 27 = 2027. A null
        // expiry skips this step, and a failing collect throws out of the request.
        val expiry = flow.collectExpiryDate().getOrThrow()
        if (expiry != null) {
            val expirySet = posLinkWrapper.setExpiry(expiry.substring(0, 2).toInt(), 2000 + expiry.substring(2, 4).toInt())
            if (expirySet is CommonResult.Error) {
                return expirySet
            }
        }
        // Only the flow collects these two values; nothing here passes them to the payment app.
        flow.collectVoucherNumber().getOrThrow()
        flow.collectAuthorizationCode().getOrThrow()
        val finished = posLinkWrapper.finishCardData()
        if (finished is CommonResult.Error) {
            return finished
        }
        val card = (finished as CommonResult.Success).value
        // The expiry's year part ("27") and month part ("05") go in as text, both null when no
        // expiry was given.
        val cardData = DefaultCardData(card.sredData, card.sredKsn, card.accountNumber, expiry?.substring(2, 4), expiry?.substring(0, 2))
        // Every digit before the last four is masked and other characters are kept: "123456789012"
        // shows "********" and "9012".
        flow.reviewCardData(cardData, card.accountNumber.dropLast(4).replace(Regex("[0-9]"), "*"), card.accountNumber.takeLast(4)).getOrThrow()
        return CommonResult.Success(ValueReturn.Accepted(cardData))
    }
}
