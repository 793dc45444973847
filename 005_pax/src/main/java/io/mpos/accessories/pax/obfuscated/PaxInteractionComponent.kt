/*
 * Runs PAX accessory interactions: entry of an extended account number, and card data collection
 * through a POSLink transaction backed by a gift card handler. Each public entry point hands its
 * work to safeLaunchFor, which runs it as a coroutine, sets the shared busy flag, clears it when
 * done and passes the result to the caller's listener. Card data collection starts the POSLink
 * transaction, routes the wrapper's abort and accept callbacks to secure-keyboard actions, then
 * turns the gift card handler's output into DefaultCardData. The giftCardInteraction reference
 * must be set before either interaction reaches the secure keyboard controller, or an
 * MposRuntimeException is thrown.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.errors.MposError
import android.content.Context
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.ErrorListener
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.DefaultCardData
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener
import io.mpos.accessories.components.interaction.GiftCardInteraction
import io.mpos.accessories.components.interaction.InteractionComponent
import io.mpos.accessories.components.interaction.InteractionPrompt
import io.mpos.accessories.components.interaction.SecureKeyboardAction
import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn
import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.accessories.pax.PaxPaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import io.mpos.accessories.components.reportException

/**
 * The default wrapper is built from the accessory's POSLink communication settings, and every
 * coroutine this component starts runs on the given dispatcher.
 */
internal class PaxInteractionComponent(
    private val context: Context,
    private val accessory: PaxPaymentAccessory,
    private val posLinkWrapper: PosLinkWrapper = PosLinkWrapper(accessory.posLinkCommSettingsWrapper),
    dispatcher: CoroutineDispatcher = Dispatchers.IO
) : InteractionComponent {

    /**
     * Set by claimBusy and cleared when an interaction ends or abort runs; safeLaunchFor reads it
     * before the body starts to decide whether a failure should abort POSLink.
     */
    private var busy = false
    private val scope = CoroutineScope(dispatcher)
    /**
     * Built on the first card request and then reused, so it keeps the secure keyboard controller
     * instance created at that moment, while abortInput and acceptPan each build a fresh one.
     */
    private val giftCardHandler: PaxCardInteraction by lazy { createGiftCardHandler() }

    /**
     * Held weakly; if the referent has been collected, the secureKeyboardController getter throws
     * instead of returning a handler.
     */
    lateinit var giftCardInteraction: WeakReference<GiftCardInteraction>

    override fun getType() = AccessoryComponentType.INTERACTION
    override fun isBusy() = busy

    /**
     * Only the child coroutines are cancelled, so the scope itself stays usable for later
     * requests; no POSLink abort is sent from here.
     */
    override fun abort() {
        scope.coroutineContext[Job]?.cancelChildren()
        busy = false
    }

    override fun askForNumber(parameters: AskForNumberInteractionParameters, listener: AskForNumberListener) {
        safeLaunchFor(listener) {
            // A second call while busy throws here; safeLaunchFor saw busy as true, so the running
            // interaction's POSLink request is left alone.
            claimBusy()

            when (parameters.interactionPrompt) {
                InteractionPrompt.ENTER_EAN -> {
                    val svr = secureKeyboardController
                        .collectExtendedAccountNumber(false)

                    // Cleared before the listener runs, so the listener may start another
                    // interaction from its callback, which runs on the dispatcher thread rather
                    // than the main thread.
                    busy = false

                    dispatchNumberResult(listener, svr)
                }

                else -> throw NotImplementedError("askForNumber ${parameters.interactionPrompt} not implemented")
            }
        }
    }

    override fun askForConfirmation(
        parameters: AskForConfirmationInteractionParameters,
        listener: AskForConfirmationListener
    ) {
        // Throws straight on the caller's thread instead of going through safeLaunchFor, so no
        // listener callback is made.
        throw NotImplementedError("this method is not expected to be called.")
    }

    override fun displayText(texts: Array<out String>, listener: GenericInteractionComponentListener) {
        throw NotImplementedError("this method is not expected to be called.")
    }

    override fun displayIdleScreen(listener: GenericInteractionComponentListener) {
        throw NotImplementedError("this method is not expected to be called.")
    }

    override fun askForCardDataWithParameters(parameters: AskForCardDataParameters, listener: AskForCardDataListener) {
        safeLaunchFor(listener) {
            claimBusy()

            val result = requestCardData(
                workflowType = parameters.transactionWorkflowType,
                transactionType = parameters.transactionType
            )
            busy = false

            // An error result cancels the POSLink request before the listener is told of the
            // failure.
            if (result is CommonResult.Error) posLinkWrapper.abort()

            dispatchCardResult(listener, result)
        }
    }

    // A failure cancels the POSLink request unless another interaction was already ongoing, and is reported to the listener on the main thread.
    private fun safeLaunchFor(
        listener: ErrorListener,
        body: suspend () -> Unit
    ) {
        scope.launch {
            // Captured before body calls claimBusy; once claimBusy runs, busy is true either way,
            // so only this snapshot tells a rejected call from a failure in this component's own
            // interaction.
            val wasBusy = busy
            try {
                body()
            } catch (t: Throwable) {
                if (!wasBusy) posLinkWrapper.abort()
                GlobalScope.launch(Dispatchers.Main) { listener.reportException(this::class.java.simpleName, t) }
            }
        }
    }

    private fun claimBusy() {
        if (!busy) {
            busy = true
        } else {
            throw MposRuntimeException(DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."))
        }
    }

    private suspend fun requestCardData(
        workflowType: TransactionWorkflowType,
        transactionType: TransactionType
    ): CommonResult<ValueReturn<DefaultCardData>, MposError> {
        // Registered before the transaction starts, so an abort raised by the wrapper while it
        // runs reaches the secure keyboard.
        posLinkWrapper.setAbortCallback { abortInput() }

        val result = posLinkWrapper.startTransaction(
            accessory.context,
            workflowType,
            transactionType
        )

        return when (result) {
            is CommonResult.Error -> result

            is CommonResult.Success -> {
                // Accepting the PAN only makes sense once the transaction has started, so this
                // callback is wired only on success.
                posLinkWrapper.setAcceptCallback { acceptPan() }

                when (val interactionResult = giftCardHandler.runInteraction()) {
                    is CommonResult.Error -> interactionResult
                    is CommonResult.Success -> when (val value = interactionResult.value) {
                        is ValueReturn.Aborted -> CommonResult.Success(value)
                        is ValueReturn.Accepted -> with(value.value) {
                            // Only the SRED data, its KSN and the account number come from the
                            // gift card result; the remaining two card fields stay null.
                            CommonResult.Success(
                                ValueReturn.Accepted(
                                    DefaultCardData(sredData, sredKsn, accountNumber, null, null)
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    private fun dispatchNumberResult(listener: AskForNumberListener, svr: SkippableValueReturn<String>) {
        when (svr) {
            is SkippableValueReturn.Accept -> listener.success(svr.value)
            is SkippableValueReturn.Skip -> listener.skip()
            is SkippableValueReturn.Abort -> listener.aborted(AbortReason.USER_ABORTED)
        }
    }

    /**
     * Errors are passed on unchanged because the caller has already aborted POSLink for them.
     */
    private fun dispatchCardResult(
        listener: AskForCardDataListener,
        result: CommonResult<ValueReturn<DefaultCardData>, MposError>
    ) {
        when (result) {
            is CommonResult.Error -> listener.failure(result.error)
            is CommonResult.Success -> when (val r = result.value) {
                is ValueReturn.Aborted -> {
                    // A user abort also cancels the POSLink request before the listener hears of
                    // it.
                    posLinkWrapper.abort()
                    listener.aborted(AbortReason.USER_ABORTED)
                }

                is ValueReturn.Accepted -> listener.success(r.value)
            }
        }
    }

    /**
     * Each access wraps the current referent in a new handler; a cleared reference throws with
     * setup instructions, and a never-assigned one throws INTERNAL_INCONSISTENCY with no message.
     */
    private val secureKeyboardController: GiftCardInteractionHandler get() {
        if (::giftCardInteraction.isInitialized) {
            return GiftCardInteractionHandler(giftCardInteraction.get()
                ?: throw MposRuntimeException(
                    DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY,
                    """Gift card interaction is not set! Please call
                    MposUi.getInitializedInstance()
                    .transactionProvider
                    .accessoryModule
                    .setGiftCardInteraction(giftCardInteraction)"""
                    )
                )
            )
        }
        throw MposRuntimeException(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY))
    }

    /**
     * Invoked through the wrapper's abort callback set in requestCardData.
     */
    private fun abortInput() = secureKeyboardController.onSecureKeyboardAction(SecureKeyboardAction.AbortInput)

    /**
     * Invoked through the wrapper's accept callback once the POSLink transaction has started.
     */
    private fun acceptPan() = secureKeyboardController.onSecureKeyboardAction(SecureKeyboardAction.AcceptPan)

    private fun createGiftCardHandler() = PaxCardInteraction(context, secureKeyboardController, posLinkWrapper)
}
