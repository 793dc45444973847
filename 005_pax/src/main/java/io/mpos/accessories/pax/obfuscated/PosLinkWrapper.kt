package io.mpos.accessories.pax.obfuscated

import android.content.Context
import io.mpos.accessories.components.interaction.DefaultCardData
import io.mpos.accessories.components.interaction.ScreenCoordinates
import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import io.mpos.accessories.pax.poslink.PosLinkApiWrapper
import io.mpos.accessories.pax.poslink.api.PosLinkCommSettingsWrapper
import io.mpos.accessories.pax.poslink.api.PosLinkMotoSecureInputWatcher
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.accessories.pax.poslink.api.model.PosLinkLoggableResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkSecureEntryResponse
import io.mpos.errors.ErrorType
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.SecureFieldUiConfiguration
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import java.util.concurrent.CompletableFuture

/**
 * Card data typed on the terminal's secure keyboard, for the MOTO, gift card and EBT components: a session on the
 * payment app, a secure field for the card number and one for the CVV where the app's screen shows them (each
 * entered in the background until the cardholder accepts or aborts), the expiry, and the card data at the end.
 */
class PosLinkWrapper(commSettingsWrapper: PosLinkCommSettingsWrapper) {
    private val handler = PosLinkApiWrapper.createSecureEntryHandler(commSettingsWrapper)
    private var abortCallback: () -> Unit = {}
    private var acceptCallback: () -> Unit = {}
    private var panEntry: CompletableFuture<PosLinkSecureEntryResponse>? = null
    private var cvvEntry: CompletableFuture<PosLinkSecureEntryResponse>? = null

    fun setAbortCallback(callback: () -> Unit) {
        abortCallback = callback
    }

    fun setAcceptCallback(callback: () -> Unit) {
        acceptCallback = callback
    }

    private fun PosLinkLoggableResponse.toError() = MposErrorFactory.fromResultCode(resultCode, resultTxt)

    private fun PosLinkLoggableResponse.isOk() = PosLinkErrors.lookup(resultCode, resultTxt) == PosLinkErrors.PosLinkError.OK

    fun startTransaction(context: Context, workflowType: TransactionWorkflowType, transactionType: TransactionType): CommonResult<Unit, DefaultMposError> {
        val response = handler.start(PosLinkModelMapper.toPosLinkWorkflowType(workflowType), PosLinkModelMapper.toPosLinkTransactionType(transactionType))
        return if (response.isOk()) CommonResult.Success(Unit) else CommonResult.Error(response.toError())
    }

    private fun enter(field: String, coordinates: ScreenCoordinates, watcher: PosLinkMotoSecureInputWatcher) =
        CompletableFuture.supplyAsync {
            handler.enter(field, PosLinkModelMapper.toPosLinkScreenCoordinates(coordinates), watcher, { acceptCallback() }, { abortCallback() })
        }

    /** Shows the secure field for the card number; the cardholder types in the background. */
    fun showCoordinates(context: Context, coordinates: ScreenCoordinates, watcher: PosLinkMotoSecureInputWatcher) {
        panEntry = enter("pan", coordinates, watcher)
    }

    private fun CompletableFuture<PosLinkSecureEntryResponse>?.cardData(): CommonResult<DefaultCardData, DefaultMposError> {
        val response = this?.join() ?: return CommonResult.Error(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "No secure entry running"))
        return if (response.isOk()) CommonResult.Success(DefaultCardData(response.sred, response.ksn, response.maskedPan, null, null))
        else CommonResult.Error(response.toError())
    }

    /** The card number entered, once accepted. */
    fun readCardData(): CommonResult<DefaultCardData, DefaultMposError> = panEntry.cardData()

    fun startCvvInput(coordinates: ScreenCoordinates, watcher: PosLinkMotoSecureInputWatcher) {
        cvvEntry = enter("cvv", coordinates, watcher)
    }

    /** Whether the CVV was entered, once accepted or aborted. */
    fun awaitCvvResult(): CommonResult<ValueReturn<Unit>, DefaultMposError> {
        val response = cvvEntry?.join() ?: return CommonResult.Error(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "No CVV entry running"))
        cvvEntry = null
        return when (PosLinkErrors.lookup(response.resultCode, response.resultTxt)) {
            PosLinkErrors.PosLinkError.OK -> CommonResult.Success(ValueReturn.Accepted(Unit))
            PosLinkErrors.PosLinkError.USER_ABORTED, PosLinkErrors.PosLinkError.ABORTED -> CommonResult.Success(ValueReturn.Aborted)
            else -> CommonResult.Error(response.toError())
        }
    }

    fun setExpiry(month: Int, year: Int): CommonResult<Unit, DefaultMposError> {
        val response = handler.setExpiry(month, year)
        return if (response.isOk()) CommonResult.Success(Unit) else CommonResult.Error(response.toError())
    }

    /** Ends the session: the card data with all that was entered. */
    fun finishCardData(): CommonResult<DefaultCardData, DefaultMposError> = CompletableFuture.completedFuture(handler.finish()).cardData()

    fun setUiConfiguration(configuration: SecureFieldUiConfiguration) =
        handler.setUiConfiguration(PosLinkModelMapper.toPosLinkSecureFieldUiConfiguration(configuration))

    fun abort() = handler.abort()
}
