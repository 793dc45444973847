/*
 * Maps the PosLink result code of a finished card read to one next step on TransactionFlowControl,
 * such as authorization, an online PIN request, a decline, an abort, a switch to another card
 * interface or a restart of the read. handlePaxError records the entry mode, applies the response
 * to the transaction and sets the error indicator before it dispatches on the code. Branches that
 * call restartTransaction leave handled false; every other branch ends by running the finish
 * listener. For contactless authorizations, per-AID CVM overrides from the context config can
 * clear the stored verification method and the CVM Results before the outcome is reported.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.obfuscated.SupplementalDto.CardHolderVerificationMethod
import io.mpos.accessories.pax.obfuscated.SupplementalDto.CvmOverride
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors.PosLinkError
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors.PosLinkError.*
import io.mpos.accessories.pax.poslink.api.model.PosLinkTransactionResponse
import io.mpos.paymentdetails.ContactlessIndicatorState
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.tlv.references.Emv
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.emv.TagCardTransactionInformation
import io.mpos.specs.emv.TagCardholderVerificationMethodResults
import io.mpos.transactions.TransactionStatusDetailsCodes

internal class NfcFinishAdapter(
    private val flowControl: TransactionFlowControl,
    private val progress: PinProgressReporter,
    private val transactionHelper: TransactionHelper,
    private val finishListener: Abortable,
) {

    private val adapterName = "InputAccountNfcFinishAdapter"

    fun handlePaxError(
        response: PosLinkTransactionResponse,
        paxError: PosLinkError,
    ) {
        // Stays true unless the branch restarts the card read, because a restarted read must not
        // run the finish listener.
        var handled = true

        val entryMode = EntryMode.fromPosLinkEntryMode(response.entryMode)
        val context = flowControl.context
        // The entry mode is stored on the shared context first, and the CHIP_ERROR branch and
        // handleNfcFallback may overwrite it with CHIP below.
        context.entryMode = entryMode
        val transaction = context.transaction

        // Runs before any branch, so the scheme and payment-details checks below read the
        // transaction after this response has been applied.
        transactionHelper.applyTransactionResponse(transaction, entryMode, response)

        // Called ahead of the dispatch, so codes such as TRY_AGAIN or MULTIPLE_CARDS set the error
        // indicator even when the read is then restarted.
        notifyPaxError(paxError)

        when (paxError) {
            OK -> {
                handleEmvResponse(entryMode, response, transaction, context)
            }

            USER_ABORTED, ABORTED -> {
                flowControl.handleAborted()
            }

            CARD_BLOCKED, EMV_DECLINED -> {
                flowControl.notifyDeclined()
            }

            // Only INTERAC-scheme transactions count taps, and hasExceededTapLimit is false for
            // every other scheme, so other schemes always get the see-phone prompt and a restart.
            // Example: with no INTERAC_TAP_LIMIT set the limit is 3, so the tap that brings
            // nfcAttempts[0] to 3 is declined.
            SEE_PHONE -> {
                if (isInteracTransaction(transaction)) {
                    incrementTapCount()
                }
                if (hasExceededTapLimit(transaction)) {
                    declineTooManyTaps(transaction)
                } else {
                    progress.reportContactlessSeePhone(transaction)
                    flowControl.restartTransaction()
                    handled = false
                }
            }

            RESTART -> {
                handled = handleNfcResponse(response, transaction, context)
            }

            FALL_FORWARD -> {
                flowControl.notifyIccSwitchRequired()
            }

            CHIP_READ_ERROR -> {
                handled = handleNfcTapFailure(entryMode, transaction)
            }

            NO_MATCHING_APPLICATION -> {
                handled = handleNfcFallback(entryMode, transaction, context)
            }

            // Forces CHIP and asks for another interface with null, where the ICC path of
            // handleEmvResponse passes magstripe information.
            CHIP_ERROR -> {
                context.entryMode = EntryMode.CHIP
                flowControl.notifyAlternativeCard(null)
            }

            MULTIPLE_CARDS -> {
                progress.tellCardholder(transaction, LocalizationPrompt.CONTACTLESS_INTERACTION_ONE_CARD_ONLY)
                flowControl.restartTransaction()
                handled = false
            }

            TRY_AGAIN -> {
                handled = handleTryTapAgain(entryMode, transaction, context)
            }

            else -> {
                flowControl.handlePosLinkError(response.resultCode, response.resultTxt)
            }
        }

        if (handled) {
            finish()
            return
        }
    }

    /**
     * Contactless reads go to authorization, and a missing authorization result counts as an
     * invalid track. Other entry modes need the encrypted sensitive TLV, the KSN and track 2 all
     * non-empty to build magstripe information for an alternative-card request; if any is null or
     * empty, an ICC/MSR switch is requested.
     */
    private fun handleEmvResponse(
        entryMode: EntryMode,
        transactionResponse: PosLinkTransactionResponse,
        transaction: DefaultTransaction,
        context: PaxTransactionContext,
    ) {
        if (entryMode.isNfc) {
            val authCodeString = transactionResponse.emvDetails.authorizationResult
            if (authCodeString == null) {
                flowControl.notifyTrackInvalid()
                return
            } else {
                val transactionOutcome = TransactionOutcome.fromIndexString(authCodeString)
                // Its check may already clear the CVM requirements through applyPinOnlineNoCvm; in
                // that case the signature check below sees NONE and changes nothing.
                if (shouldRetryWithOnlinePin(transactionOutcome, transactionResponse, transaction, context)) {
                    flowControl.requestPin()
                    return
                } else {
                    handleSignatureVerification(transactionResponse, transaction, context)
                    flowControl.handleAuthorizationResult(transactionOutcome)
                    return
                }
            }
        } else {
            val encryptedEmvTrack =
                transactionResponse.emvDetails.getEncryptedSensitiveTLVData()
            val encryptedEmvKsn = transactionResponse.emvDetails.getKsn()
            val encryptedEmvData = transactionResponse.emvDetails.getTrack2()
            if (encryptedEmvTrack == null || encryptedEmvTrack.isEmpty() || encryptedEmvKsn == null || encryptedEmvKsn.isEmpty() || encryptedEmvData == null || encryptedEmvData.isEmpty()) {
                flowControl.notifyIccMsrSwitchRequired()
                return
            } else {
                val cardType =
                    transactionHelper.cardTypeForEntryMode(transactionResponse.entryMode)
                val magstripeInformation = transactionHelper.magstripeInformation(
                    cardType,
                    transactionResponse.cardDetails,
                    transactionResponse.emvDetails
                )
                flowControl.notifyAlternativeCard(magstripeInformation)
                return
            }
        }
    }

    /**
     * The rules are tried in a fixed order and the first match wins, so a transaction meeting the
     * first rule is declined even if a later rule also matches. Returns false only when no rule
     * matches and the read restarts.
     */
    private fun handleNfcResponse(
        transactionResponse: PosLinkTransactionResponse,
        transaction: DefaultTransaction,
        context: PaxTransactionContext,
    ): Boolean {
        if (TransactionRules.isMastercardFamilyEligible(transaction, transactionResponse.emvDetails.emvData, transactionHelper)) {
            flowControl.notifyDeclined()
            return true
        } else if (TransactionRules.isVisaTapDeclined(transaction, transactionResponse.emvDetails.emvData, transactionResponse.resultTxt)) {
            flowControl.notifyIccMsrSwitchRequired()
            return true
        } else if (TransactionRules.isInteracEligible(transaction, transactionResponse.emvDetails.emvData, transactionHelper)
            || TransactionRules.isNfcDeclineInsteadOfTryOther(context)
        ) {
            val details = transaction.paymentDetails as DefaultPaymentDetails
            // The per-transaction contactless limit flag comes from the stored AAC data; when it
            // is set, the cardholder is told and sent to another interface instead of a plain
            // decline.
            if (isContactlessLimitExceeded(PaymentDetailsIccWrapper(details).getDataAac())) {
                progress.tellCardholder(transaction, LocalizationPrompt.CONTACTLESS_INTERACTION_LIMIT_EXCEEDED)
                flowControl.notifyIccMsrSwitchRequired()
            } else {
                flowControl.notifyDeclined()
            }
            return true
        } else {
            flowControl.restartTransaction()
            return false
        }
    }

    /**
     * A contactless failure gets a card-not-supported message and another read (false); any other
     * entry type is sent to chip or swipe and finishes (true).
     */
    private fun handleNfcTapFailure(entryMode: EntryMode, transaction: DefaultTransaction): Boolean {
        if (entryMode.entryType.isNfc) {
            progress.reportCardNotSupported(transaction)
            flowControl.restartTransaction()
            return false
        } else {
            flowControl.notifyIccMsrSwitchRequired()
            return true
        }
    }

    /**
     * Contactless reads under the decline-instead-of-try-other rule are declined, other
     * contactless reads restart (false), and non-contactless reads switch to CHIP without
     * magstripe data.
     */
    private fun handleNfcFallback(
        entryMode: EntryMode,
        transaction: DefaultTransaction,
        context: PaxTransactionContext,
    ): Boolean {
        if (entryMode.entryType.isNfc && TransactionRules.isNfcDeclineInsteadOfTryOther(context)) {
            flowControl.notifyDeclined()
            return true
        } else if (entryMode.entryType.isNfc) {
            progress.reportCardNotSupported(transaction)
            flowControl.restartTransaction()
            return false
        } else {
            context.entryMode = EntryMode.CHIP
            flowControl.notifyAlternativeCard(null)
            return true
        }
    }

    /**
     * Declines (true) only for a contactless read under the decline-instead-of-try-other rule;
     * every other case, non-contactless included, prompts another tap and restarts (false).
     */
    private fun handleTryTapAgain(
        entryMode: EntryMode,
        transaction: DefaultTransaction,
        context: PaxTransactionContext,
    ): Boolean {
        if (entryMode.entryType.isNfc && TransactionRules.isNfcDeclineInsteadOfTryOther(context)) {
            flowControl.notifyDeclined()
        } else {
            progress.tellCardholder(transaction, LocalizationPrompt.CONTACTLESS_INTERACTION_TRY_TAP_AGAIN)
            flowControl.restartTransaction()
            return false
        }
        return true
    }

    /**
     * Acts only when the method is SIGNATURE and the AID's override maps SIGNATURE to NO_CVM. The
     * amount must be at most maxValue: with maxValue 50.00, an amount of 50.00 compares as 0 and
     * is cleared, while 50.01 is not.
     */
    private fun handleSignatureVerification(
        transactionResponse: PosLinkTransactionResponse,
        transaction: DefaultTransaction,
        context: PaxTransactionContext,
    ) {
        val details = transaction.paymentDetails as DefaultPaymentDetails
        if (details.customerVerificationDetailed == PaymentDetailsCustomerVerificationDetailed.SIGNATURE) {
            val aidHex = transactionHelper.getAidHex(transactionResponse.emvDetails.emvData)
            val cvmOverride =
                context.config.loadConfig().contactlessCvmOverrides[aidHex] as CvmOverride?
            if (cvmOverride != null && cvmOverride.overrides.get(CardHolderVerificationMethod.SIGNATURE) == CardHolderVerificationMethod.NO_CVM) {
                if (transaction.amount.compareTo(cvmOverride.maxValue) <= 0) {
                    clearCvmRequirements(transaction)
                }
            }
        }
    }

    /**
     * An online PIN is needed only if the flag is exactly "1", the outcome is OnlineAuthorize and
     * no PIN_ONLINE-to-NO_CVM override applies. Because && short-circuits, applyPinOnlineNoCvm and
     * its clearing side effect run only when the first two hold.
     */
    private fun shouldRetryWithOnlinePin(
        transactionOutcome: TransactionOutcome,
        transactionResponse: PosLinkTransactionResponse,
        transaction: DefaultTransaction,
        context: PaxTransactionContext,
    ): Boolean {
        return "1" == transactionResponse.emvDetails.onlinePINFlag
                && transactionOutcome == TransactionOutcome.OnlineAuthorize
                && !applyPinOnlineNoCvm(transactionResponse, transaction, context)
    }

    /**
     * With no override, another mapping or a larger amount, it returns false and leaves the
     * transaction as it is.
     */
    private fun applyPinOnlineNoCvm(
        transactionResponse: PosLinkTransactionResponse,
        transaction: DefaultTransaction,
        context: PaxTransactionContext,
    ): Boolean {
        var result = false
        val aidHex = transactionHelper.getAidHex(transactionResponse.emvDetails.emvData)

        val cvmOverride =
            context.config.loadConfig().contactlessCvmOverrides.get(aidHex) as CvmOverride?
        if (cvmOverride != null
            && cvmOverride.overrides.get(CardHolderVerificationMethod.PIN_ONLINE) == CardHolderVerificationMethod.NO_CVM
            && transaction.amount.compareTo(cvmOverride.maxValue) <= 0
        ) {
            result = true
            clearCvmRequirements(transaction)
        }
        return result
    }

    /**
     * Each of the four stored ICC data sets is run through clearCvmResults and written back; a
     * null set stays null.
     */
    private fun clearCvmRequirements(transaction: DefaultTransaction) {
        val details = transaction.paymentDetails as DefaultPaymentDetails

        details.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE

        // clear the CVM results in all stored ICC data
        val wrapper = PaymentDetailsIccWrapper(details)
        wrapper.setDataArqc(clearCvmResults(wrapper.getDataArqc()))
        wrapper.setDataArpc(clearCvmResults(wrapper.getDataArpc()))
        wrapper.setDataAac(clearCvmResults(wrapper.getDataAac()))
        wrapper.setDataTc(clearCvmResults(wrapper.getDataTc()))
    }

    /**
     * Writes the no-CVM code and two zero bytes into the value of the first CVM Results item, so
     * that value must be at least three bytes long. An array without that tag is returned as
     * given.
     */
    private fun clearCvmResults(objects: Array<TlvObject>?): Array<TlvObject>? {
        if (objects == null) {
            return objects
        }
        val cvmResultsTlv =
            TLVHelper.findFirstPrimitiveItemInArray(TagCardholderVerificationMethodResults.TAG_BYTES, objects)
        if (cvmResultsTlv != null) {
            val cvmResults = TagCardholderVerificationMethodResults.wrap(cvmResultsTlv)
            val cvmResultsData = cvmResults.getValue()
            cvmResultsData[0] =
                Emv.CardholderVerificationMethodResults.Cvm.NoCvm.raw.toByte()
            cvmResultsData[1] = 0
            cvmResultsData[2] = 0
        }
        return objects
    }

    /**
     * Null data or a missing Card Transaction Information tag counts as not exceeded.
     */
    private fun isContactlessLimitExceeded(objects: Array<TlvObject>?): Boolean {
        if (objects == null) {
            return false
        }
        val cardTransactionInformationTlv =
            TLVHelper.findFirstPrimitiveItemInArray(TagCardTransactionInformation.TAG_BYTES, objects)
                ?: return false
        return TagCardTransactionInformation.wrap(cardTransactionInformationTlv)
            .isContactlessPerTransactionLimitExceeded()
    }

    /**
     * Every code except the seven listed here sets the contactless ERROR indicator.
     */
    private fun notifyPaxError(error: PosLinkError) {
        when (error) {
            OK,
            USER_ABORTED,
            ABORTED,
            FALL_FORWARD,
            CHIP_ERROR,
            SEE_PHONE,
            RESTART,
            -> {}
            else -> {
                progress.reportContactlessState(ContactlessIndicatorState.ERROR)
            }
        }
    }

    /**
     * The customization value is parsed as a decimal string; when it is absent, the default of 3
     * applies.
     */
    private fun getInteracTapLimit(): Int {
        val limitStr = flowControl.context.config.loadConfig()
            .customization.get("INTERAC_TAP_LIMIT") as String?
        return limitStr?.toInt() ?: DEFAULT_INTERAC_TAP_LIMIT
    }

    private fun isInteracTransaction(transaction: DefaultTransaction): Boolean {
        return transaction.paymentDetails.scheme == PaymentDetailsScheme.INTERAC
    }

    /**
     * Only the first slot of the context's nfcAttempts array is used as the tap counter.
     */
    private fun incrementTapCount() {
        flowControl.context.nfcAttempts[0]++
    }

    /**
     * Equal to the limit already counts as exceeded, and an empty nfcAttempts array never does.
     */
    private fun hasExceededTapLimit(transaction: DefaultTransaction): Boolean {
        val nfcCount = flowControl.context.nfcAttempts
        return isInteracTransaction(transaction)
                && nfcCount.isNotEmpty()
                && nfcCount[0] >= getInteracTapLimit()
    }

    /**
     * The too-many-taps status code is set before the decline so the decline carries that reason.
     */
    private fun declineTooManyTaps(transaction: DefaultTransaction) {
        transaction.statusDetails.code = TransactionStatusDetailsCodes.DECLINED_TOO_MANY_TAPS
        flowControl.notifyDeclined()
    }

    private fun finish() {
        finishListener.execute()
    }

    private companion object {
        private const val DEFAULT_INTERAC_TAP_LIMIT = 3
    }

}
