/*
 * Runs the MOTO card-data and prompt interactions of a payment accessory. Each listener-based
 * request is launched as a coroutine and guarded by a single busy flag, and its result is mapped
 * to the matching listener callback. Operator prompts go through a MotoInteractionHandler built
 * from a weakly held MotoInteraction. Secure entry of card number, expiry and CVV is coordinated
 * with the terminal through PosLinkWrapper. The motoInteraction field must be assigned before any
 * request runs, and abort cancels whatever is in flight and clears the busy flag.
 */
package io.mpos.accessories.pax.obfuscated

import android.content.Context
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.ErrorListener
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.DefaultCardData
import io.mpos.accessories.components.interaction.ExpiryDate
import io.mpos.accessories.components.interaction.InteractionPrompt
import io.mpos.accessories.components.interaction.MotoComponent
import io.mpos.accessories.components.interaction.MotoInteraction
import io.mpos.accessories.components.interaction.SecureKeyboardAction
import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn
import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn.Abort
import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn.Accept
import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn.Skip
import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import io.mpos.accessories.components.interaction.callbacks.ValueReturn.Aborted
import io.mpos.accessories.components.interaction.callbacks.ValueReturn.Accepted
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener
import io.mpos.accessories.components.interaction.moto.MotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoType
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.accessories.pax.PaxPaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.SecureFieldUiConfiguration
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * By default the PosLinkWrapper is built from the accessory's communication settings and tasks run
 * on Dispatchers.IO. A caller can pass its own wrapper or dispatcher instead.
 */
class PaxMotoComponent (
        private val context: Context,
        private val accessory: PaxPaymentAccessory,
        private val posLinkWrapper: PosLinkWrapper = PosLinkWrapper(accessory.posLinkCommSettingsWrapper),
        coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) : MotoComponent {
    /**
     * Held weakly, so the component does not keep the interaction alive. If it has been collected,
     * or was never assigned, motoInteractionHandler throws INTERNAL_INCONSISTENCY.
     */
    lateinit var motoInteraction: WeakReference<MotoInteraction>

    /**
     * Built once, on first use, with the handler current at that moment, so this instance does not
     * see a later reassignment of motoInteraction. The first access throws if motoInteraction is
     * not yet usable.
     */
    private val cardInteraction: PaxCardInteraction by lazy {
        PaxCardInteraction(
                context,
                motoInteractionHandler(),
                posLinkWrapper
        )
    }

    /**
     * Constructed once, like cardInteraction, and shares the same PosLinkWrapper, so CVV entry
     * talks to the terminal session started in requestCardData.
     */
    private val motoCvvInteraction: MotoCvvInteraction by lazy {
        MotoCvvInteraction(
                motoInteractionHandler(),
                posLinkWrapper
        )
    }

    /**
     * CoroutineScope adds its own Job, which abort uses to cancel running tasks while the scope
     * can still launch new ones.
     */
    private val coroutineScope = CoroutineScope(coroutineDispatcher)

    override fun getType(): AccessoryComponentType = AccessoryComponentType.INTERACTION

    /**
     * Set by ensureNotBusy and cleared either by abort or by each guarded request just before it
     * notifies its listener.
     */
    private var busy = false
    override fun isBusy(): Boolean = busy

    /** What aborts the component's secure entry. */
    internal fun abortableOf() = posLinkWrapper

    /**
     * Only the children are cancelled, so the scope's Job survives and later requests still
     * launch. Busy is cleared here because a cancelled task never reaches its own reset.
     */
    override fun abort() {
        coroutineScope.coroutineContext[Job]?.cancelChildren()
        busy = false
    }
    /**
     * The flow is: claim busy, let the operator pick an order type, clear busy, then report either
     * the MotoType's name or USER_ABORTED.
     */
    override fun askForOrderType(listener: AskForOrderTypeListener) {
        launch(listener) {
            ensureNotBusy()

            val result = motoInteractionHandler().collectOrderType()

            busy = false
            notifyOrderType(listener, result)
        }
    }

    /**
     * Only ENTER_ZIPCODE and ENTER_STREET are handled, and any other prompt throws
     * NotImplementedError inside the launched task. The skippable flag is passed through, so the
     * result may be Skip, Accept or Abort.
     */
    override fun askForNumber(parameters: AskForNumberInteractionParameters, listener: AskForNumberListener) {
        launch(listener) {
            ensureNotBusy()

            val motoInteractionHandler = motoInteractionHandler()
            val result = when (parameters.interactionPrompt) {
                InteractionPrompt.ENTER_ZIPCODE -> motoInteractionHandler.collectPostCode(parameters.isSkippable)
                InteractionPrompt.ENTER_STREET -> motoInteractionHandler.collectStreetNumber(parameters.isSkippable)
                else -> throw NotImplementedError("askForNumber ${parameters.interactionPrompt} not implemented")
            }

            busy = false
            notifyNumber(listener, result)
        }
    }

    /**
     * The first two prompt entries become the two texts of the confirmation screen, so the prompt
     * needs at least two elements.
     */
    override fun askForConfirmation(parameters: AskForConfirmationInteractionParameters, listener: AskForConfirmationListener) {
        launch(listener) {
            ensureNotBusy()

            val motoInteractionHandler = motoInteractionHandler()
            val result = motoInteractionHandler.showConfirmationScreen(
                    parameters.prompt[0], parameters.prompt[1])

            busy = false
            notifyConfirmation(listener, result)
        }
    }

    /**
     * A missing motoType defaults to TELEPHONE_ORDER. On an Error result the terminal session is
     * aborted before the listener's failure callback runs, while an Aborted result is aborted
     * inside notifyCardData instead.
     */
    override fun askForCardDataWithParameters(parameters: AskForCardDataParameters, listener: AskForCardDataListener) {
        launch(listener) {
            ensureNotBusy()

            val motoType = parameters.motoType ?: MotoType.TELEPHONE_ORDER
            val motoStrategy = parameters.motoStrategy

            val result = requestCardData(motoStrategy, motoType)

            busy = false

            if (result is CommonResult.Error) {
                posLinkWrapper.abort()
            }

            notifyCardData(listener, result)
        }
    }

    /**
     * A null motoType or requestTime is passed on as an empty string. The operator's answer maps
     * to OK or CANCEL, as in askForConfirmation.
     */
    override fun askForReview(cardData: CardData, motoType: String?, requestTime: String?, listener: AskForConfirmationListener) {
        launch(listener) {
            ensureNotBusy()

            val result = motoInteractionHandler().reviewMotoData(cardData, motoType ?: "", requestTime ?: "")

            busy = false

            notifyConfirmation(listener, result)
        }
    }

    /**
     * Unlike the other requests, this one runs without ensureNotBusy, so it can run alongside
     * another interaction and never changes busy.
     */
    override fun askForUiConfiguration(listener: AskForUiConfigurationListener) {
        launch(listener) {
            val result = motoInteractionHandler().collectSecureFieldUiConfiguration()
            notifyUiConfiguration(listener, result)
        }
    }

    /**
     * Applied synchronously to the wrapper, outside the coroutine scope.
     */
    override fun setUiConfiguration(configuration: SecureFieldUiConfiguration) {
        posLinkWrapper.setUiConfiguration(configuration)
    }

    /**
     * The task runs wrapped in ErrorReportingTask, which receives this component and the listener.
     * Exceptions raised inside the task, such as from ensureNotBusy, arise within that wrapper,
     * not at the ask call, which returns right after launching.
     */
    private fun launch(listener: ErrorListener, task: suspend () -> Unit) {
        coroutineScope.launch(block = ErrorReportingTask(task, this, listener))
    }

    /**
     * A second request while one is running throws ACCESSORY_BUSY; otherwise this task claims the
     * flag.
     */
    private fun ensureNotBusy() {
        if (busy) throw MposRuntimeException(DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."))
        busy = true
    }

    /**
     * Builds a fresh handler around the current interaction on each call.
     */
    private fun motoInteractionHandler(): MotoInteractionHandler {
        if (!this::motoInteraction.isInitialized) {
            throw MposRuntimeException(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY))
        }
        val interaction = motoInteraction.get() ?: throw MposRuntimeException(
            DefaultMposError(
                ErrorType.INTERNAL_INCONSISTENCY,
                "Moto Interaction is not set! Please call\n                    MposUi.getInitializedInstance()\n                    .transactionProvider\n                    .accessoryModule\n                    .setMotoInteraction(motoInteraction)"
            )
        )
        return MotoInteractionHandler(interaction)
    }

    /**
     * The steps run in a fixed order against one terminal session: set the abort callback, start a
     * MOTO CHARGE transaction, take the card number, the expiry date and the CVV, then call
     * finishCardData. Every Error returns at once, and every Aborted returns as Success(Aborted),
     * which notifyCardData turns into a terminal abort and USER_ABORTED.
     */
    private suspend fun requestCardData(motoStrategy: MotoStrategy, motoType: MotoType): CommonResult<*, *> {
        // Registered before startTransaction, so an abort from the terminal keyboard is forwarded
        // to the operator UI as AbortInput during every later step.
        posLinkWrapper.setAbortCallback {
            motoInteractionHandler().onSecureKeyboardAction(SecureKeyboardAction.AbortInput)
        }

        val result = posLinkWrapper.startTransaction(accessory.context, TransactionWorkflowType.MOTO, TransactionType.CHARGE)
        when (result) {
            is CommonResult.Success -> Unit
            is CommonResult.Error -> return result
        }

        // The accept callback is swapped per stage, so while the card number is entered the same
        // terminal key reports AcceptPan.
        posLinkWrapper.setAcceptCallback {
            motoInteractionHandler().onSecureKeyboardAction(SecureKeyboardAction.AcceptPan)
        }
        val cardResult = cardInteraction.runInteraction()
        val cardValue = when (cardResult) {
            is CommonResult.Success -> cardResult.value
            is CommonResult.Error -> return cardResult
        }
        val motoCardData = when (val returnValue = cardValue as ValueReturn<*>) {
            is Aborted -> return CommonResult.Success(returnValue)
            is Accepted -> returnValue.value as DefaultCardData
        }

        // Switched to AcceptCvv already here, before the expiry is collected, and kept through CVV
        // entry.
        posLinkWrapper.setAcceptCallback {
            motoInteractionHandler().onSecureKeyboardAction(SecureKeyboardAction.AcceptCvv)
        }
        val expiryDateResult = requestExpiryDate()
        val expiryDateValue = when (expiryDateResult) {
            is CommonResult.Success -> expiryDateResult.value
            is CommonResult.Error -> return expiryDateResult
        }
        val expiry =
            when (val expDateValue = expiryDateValue as ValueReturn<*>) {
                is Aborted -> return CommonResult.Success(expDateValue)
                is Accepted -> expDateValue.value as ExpiryDate
            }

        // The strategy derives the CVV input behaviour from the order type and the entered card
        // number.
        val cvvInputBehaviour = motoStrategy.getCvvInputBehaviour(motoType, motoCardData.accountNumber)
        val cvvResult = motoCvvInteraction.requestCvvInput(cvvInputBehaviour, motoCardData.accountNumber)

        val cvvValue = when (cvvResult) {
            is CommonResult.Success -> cvvResult.value
            is CommonResult.Error -> return cvvResult
        }

        // Only acceptance matters here, because the final card data comes from finishCardData and
        // not from this value.
        when (val collectCvvInput = cvvValue as ValueReturn<*>) {
            is Aborted -> return CommonResult.Success(collectCvvInput)
            is Accepted -> collectCvvInput.value
        }

        // The terminal's card data is rebuilt with the operator's expiry. For example, a year of
        // 2027 (or 27) becomes "27" and month 3 becomes "03" through %02d.
        val finishResult = posLinkWrapper.finishCardData()
        return if (finishResult is CommonResult.Success) {
            val cardData = finishResult.value as DefaultCardData
            val year = (expiry.year % 100).toString()
            val month = "%02d".format(expiry.month)
            val motoCardDataWithExpiry = DefaultCardData(
                cardData.sredData, cardData.sredKsn, cardData.accountNumber, year, month
            )
            CommonResult.Success(Accepted(motoCardDataWithExpiry))
        } else finishResult
    }

    /**
     * The operator enters the expiry on the app side, and it is then sent to the terminal as month
     * followed by year. The returned ExpiryDate holds the operator's values, not the result value
     * from the terminal.
     */
    private suspend fun requestExpiryDate(): CommonResult<*, *> {
        val motoInteractionHandler = motoInteractionHandler()
        return when (val osExpiry = motoInteractionHandler.collectExpiryDate()) {
            is Accepted -> {
                val osDate = osExpiry.value as ExpiryDate
                // Destructuring follows ExpiryDate's component order, year then month, which
                // matches the constructor call below.
                val (year, month) = osDate
                // Send expiry date to device
                val result = posLinkWrapper.setExpiry(month, year)
                if (result is CommonResult.Success) {
                    val posDate = result.value
                    return CommonResult.Success(
                        Accepted(
                            ExpiryDate(year, month)
                        )
                    )
                } else if (result is CommonResult.Error) {
                    return result
                }
                throw NoWhenBranchMatchedException()
            }
            is Aborted -> CommonResult.Success(osExpiry)
        }
    }

    /**
     * The error is cast to MposError for failure. An Aborted value also aborts the terminal
     * session before aborted is called.
     */
    private fun notifyCardData(listener: AskForCardDataListener, result: CommonResult<*, *>) {
        if (result is CommonResult.Error) {
            listener.failure(result.error as MposError)
        } else if (result is CommonResult.Success) {
            when (val returnValue = result.value as ValueReturn<*>) {
                is ValueReturn.Aborted -> {
                    posLinkWrapper.abort()
                    listener.aborted(AbortReason.USER_ABORTED)
                }
                is ValueReturn.Accepted -> listener.success(returnValue.value as CardData)
            }
        }
    }

    /**
     * Anything other than Accepted, including Aborted, is reported as skip.
     */
    private fun notifyUiConfiguration(listener: AskForUiConfigurationListener, result: ValueReturn<*>) {
        if (result is Accepted) {
            listener.success(result.value as SecureFieldUiConfiguration)
        } else {
            listener.skip()
        }
    }

    /**
     * Confirmation is always reported through success, so an aborted screen becomes CANCEL rather
     * than an aborted callback.
     */
    private fun notifyConfirmation(listener: AskForConfirmationListener, result: ValueReturn<*>) {
        val confirmationKey = when (result) {
            is Accepted -> ConfirmationKey.OK
            is Aborted -> ConfirmationKey.CANCEL
        }

        listener.success(confirmationKey)
    }

    /**
     * Accept values are cast to String, and Abort maps to USER_ABORTED.
     */
    private fun notifyNumber(listener: AskForNumberListener, result: SkippableValueReturn<*>) {
        when (result) {
            is Skip -> listener.skip()
            is Accept -> listener.success(result.value as String)
            is Abort -> listener.aborted(AbortReason.USER_ABORTED)
        }
    }

    /**
     * The listener receives the enum constant's name, such as "TELEPHONE_ORDER", not the MotoType
     * itself.
     */
    private fun notifyOrderType(listener: AskForOrderTypeListener, result: ValueReturn<*>) {
        when (result) {
            is Aborted -> listener.aborted(AbortReason.USER_ABORTED)
            is Accepted -> listener.success((result.value as MotoType).name)
        }
    }
}
