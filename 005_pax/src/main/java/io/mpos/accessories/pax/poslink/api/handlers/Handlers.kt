package io.mpos.accessories.pax.poslink.api.handlers

import io.mpos.accessories.pax.poslink.api.PaxPinEntryProxy
import io.mpos.accessories.pax.poslink.api.PosLinkEnterPinCallback
import io.mpos.accessories.pax.poslink.api.PosLinkInputAccountStageManager
import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkAuthorizeFinishAdapter
import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkDetectCardFinishAdapter
import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkRemoveCardFinishAdapter
import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkRequestPinFinishAdapter
import io.mpos.accessories.pax.poslink.api.finishadapter.PosLinkStartTransactionFinishAdapter
import io.mpos.accessories.pax.poslink.api.model.PosLinkAuthorizationResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkCompleteOnlineEMVResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkTransactionStatus
import io.mpos.accessories.pax.poslink.api.PosLinkMotoSecureInputWatcher
import io.mpos.accessories.pax.poslink.api.model.PosLinkLoggableResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkScreenCoordinates
import io.mpos.accessories.pax.poslink.api.model.PosLinkSecureEntryResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkSecureFieldUiConfiguration
import io.mpos.accessories.pax.poslink.api.model.PosLinkTransactionType
import io.mpos.accessories.pax.poslink.api.model.PosLinkWorkflowType

/** Each request runs in the background and ends with its finish adapter; abort ends it early. */
interface PosLinkAbortableHandler {
    fun abort()
}

interface PosLinkDetectCardHandler : PosLinkAbortableHandler {
    fun detectCard(finishAdapter: PosLinkDetectCardFinishAdapter, stageManager: PosLinkInputAccountStageManager)
}

/**
 * The card transaction: reading the card (start), then the EMV processing up to the first cryptogram (authorize) of
 * the amount and currency in force then (the cardholder's, once a currency conversion was taken).
 */
interface PosLinkTransactionHandler : PosLinkAbortableHandler, PaxPinEntryProxy {
    fun start(finishAdapter: PosLinkStartTransactionFinishAdapter, stageManager: PosLinkInputAccountStageManager, pinCallback: PosLinkEnterPinCallback)

    fun authorize(finishAdapter: PosLinkAuthorizeFinishAdapter, pinCallback: PosLinkEnterPinCallback, amount: String, currency: String)
}

interface PosLinkGetPinBlockHandler : PosLinkAbortableHandler, PaxPinEntryProxy {
    fun getPinBlock(finishAdapter: PosLinkRequestPinFinishAdapter, pinCallback: PosLinkEnterPinCallback)
}

interface PosLinkRemoveCardHandler : PosLinkAbortableHandler {
    fun removeCard(finishAdapter: PosLinkRemoveCardFinishAdapter)
}

/** Completes the transaction with the host's answer: the second cryptogram. */
fun interface PosLinkOnlineAuthorizedHandler {
    fun completeOnline(
        response: PosLinkAuthorizationResponse, isOnline: Boolean, status: PosLinkTransactionStatus, tagList: String,
    ): PosLinkCompleteOnlineEMVResponse
}

/**
 * Card data typed on the terminal's secure keyboard (mail and telephone orders, gift cards, EBT): a session is
 * started, then each field is entered where the app shows it; the keyboard's accept and abort keys are handed on
 * while the field is entered.
 */
interface PosLinkSecureEntryHandler : PosLinkAbortableHandler {
    fun start(workflowType: PosLinkWorkflowType, transactionType: PosLinkTransactionType): PosLinkLoggableResponse

    /** Enters the field ("pan" or "cvv") and waits until it is accepted or aborted. */
    fun enter(
        field: String, coordinates: PosLinkScreenCoordinates, watcher: PosLinkMotoSecureInputWatcher,
        onAccept: () -> Unit, onAbort: () -> Unit,
    ): PosLinkSecureEntryResponse

    fun setExpiry(month: Int, year: Int): PosLinkLoggableResponse

    /** Ends the session with the card data of all its fields. */
    fun finish(): PosLinkSecureEntryResponse

    fun setUiConfiguration(configuration: PosLinkSecureFieldUiConfiguration)
}
