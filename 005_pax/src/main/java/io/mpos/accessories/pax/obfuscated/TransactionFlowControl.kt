/*
 * Turns the results of a PAX terminal transaction into callbacks on the start listener held by the
 * CardInterfaceSelector. It handles authorization outcomes, final transaction statuses, EMV
 * interface problems and PosLink error codes, and reports each as approved, declined, identified,
 * cancel, failure, emvError or a selection request. Every callback takes the accessory and
 * transaction from the shared PaxTransactionContext, and each notification is skipped when no
 * start listener is set. For app selection, account selection and PIN, the code first installs a
 * listener on the accessory's PaxCardProcessingModule, so that the module's later answer returns
 * through it. The pinInProgress flag, set by notifyPinUpdate, later decides how handlePosLinkError
 * classifies aborts and PIN timeouts.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.accessories.pax.modules.PaxCardProcessingModule
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.Log
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.paymentdetails.BypassedVerificationMethod
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.DefaultPinInformation
import io.mpos.shared.paymentdetails.IccInformation
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.specs.helper.ByteHelper
import io.mpos.transactions.TransactionStatus

import java.util.EnumSet
import java.util.Locale

internal class TransactionFlowControl(
	val paxTransactionContext: PaxTransactionContext,
	val workflowInterface: CardInterfaceSelector,
	private val transactionHelper: TransactionHelper
) {
	/**
	 * Set to true by notifyPinUpdate and never cleared in this class. Once a PIN update has
	 * arrived, ABORTED and PIN_TIMEOUT errors are reported as PIN_TIMED_OUT instead of
	 * CARD_REMOVED.
	 */
	private var pinInProgress = false
	val context: PaxTransactionContext
		get() = paxTransactionContext
	val workflow: CardInterfaceSelector
		get() = workflowInterface

	/** The EMV data of a step's answer, traced to the profiler. */
	fun applyEmvData(emvData: String?) = logTracePoint("EmvData", emvData ?: "")
	/**
	 * handleAborted reads the reason held here to decide whether an abort is reported to the
	 * listener as a user cancel.
	 */
	val flowState = AbortReasonHolder()

	fun notifyApproved() {
		workflowInterface.startListener?.approved(paxTransactionContext.accessory, paxTransactionContext.transaction)
	}

	fun notifyDeclined() {
		workflowInterface.startListener?.declined(paxTransactionContext.accessory, paxTransactionContext.transaction)
	}

	fun notifyIdentified() {
		workflowInterface.startListener?.identified(paxTransactionContext.accessory, paxTransactionContext.transaction)
	}

	/**
	 * If the card yields no preferred languages, continueAction runs at once. Otherwise the
	 * listener receives the languages as Locale objects and is handed continueAction. When the
	 * list is non-empty but no listener is set, continueAction is not run here.
	 */
	fun updateLocaleForCard(cardData: String?, continueAction: Runnable = Runnable {}) {
		val locales = transactionHelper.getPreferredLanguages(cardData)
		"updateLocaleBasedOnCard: $locales".toLogV()
		if (!locales.isNullOrEmpty()) {
			workflowInterface.startListener?.switchToShopperLanguage(
				LocalizationServer.getSupportedLocales(),
				locales.map { Locale.forLanguageTag(it) },
				continueAction
			)
		} else {
			continueAction.run()
		}
	}

	fun handleAuthorizationResult(result: TransactionOutcome) {
		"AuthorizationResult: $result".toLogV()
		when (result) {
			TransactionOutcome.Approved -> notifyApproved()
			TransactionOutcome.Declined -> notifyDeclined()
			// A missing listener makes askContinueAfterIdentification return false, so in that
			// case only identified is reported and online authorization is not requested.
			TransactionOutcome.OnlineAuthorize -> {
				if (askContinueAfterIdentification()) {
					notifyOnlineAuthorization()
				} else {
					notifyIdentified()
				}
			}
		}
	}

	/**
	 * A false success is reported as declined whatever the status is. On success the status is
	 * mapped: PENDING counts as approved, and INITIALIZED counts as declined only when the status
	 * details code is an SCA scenario. An INITIALIZED status with any other code, or an unlisted
	 * status, becomes a TRANSACTION_ERROR failure.
	 */
	fun handleTransactionResult(success: Boolean) {
		if (success) {
			when (paxTransactionContext.transaction.status) {
				TransactionStatus.APPROVED,
				TransactionStatus.PENDING -> notifyApproved()
				TransactionStatus.DECLINED -> notifyDeclined()
				TransactionStatus.ABORTED -> handleAborted()
				TransactionStatus.ERROR -> notifyFailure(paxTransactionContext.transaction.error)
				TransactionStatus.INITIALIZED -> {
					if (paxTransactionContext.transaction.statusDetails.code.isScaScenario()) {
						notifyDeclined()
					} else {
						notifyFailure(
							DefaultMposError(
								ErrorType.TRANSACTION_ERROR,
								"Transaction ended up in incorrect final state: ${paxTransactionContext.transaction.status}"
							)
						)
					}
				}
				else -> notifyFailure(
					DefaultMposError(
						ErrorType.TRANSACTION_ERROR,
						"Transaction ended up in incorrect final state: ${paxTransactionContext.transaction.status}"
					)
				)
			}
		} else {
			notifyDeclined()
		}
	}

	fun notifyFailure(error: MposError) {
		workflowInterface.startListener?.failure(paxTransactionContext.accessory, paxTransactionContext.transaction, error)
	}

	/**
	 * This method calls the listener directly instead of going through notifyEmvError. Fallback
	 * therefore stays ALLOWED even on accessories without a magnetic stripe feature.
	 */
	fun notifyIccSwitchRequired() {
		workflowInterface.startListener?.emvError(
			paxTransactionContext.accessory,
			paxTransactionContext.transaction,
			AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_REQUIRED,
			AbstractCardProcessingModule.FallbackStatus.ALLOWED
		)
	}

	fun notifyIccMsrSwitchRequired() {
		notifyEmvError(AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED)
	}

	fun notifyCardNotSupported() {
		notifyEmvError(AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED)
	}

	fun notifyAlternativeCard(information: MagstripeInformation?) {
		"FlowControl!alternativeCard(${paxTransactionContext.entryMode})".toLogV()
		workflowInterface.startListener?.alternativeCard(
			paxTransactionContext.accessory,
			paxTransactionContext.transaction,
			paxTransactionContext.entryMode.toSource(),
			information,
			false
		)
	}

	/**
	 * Aborts whose reason is AppSelectionAborted or ICCInserted produce no cancel callback. Every
	 * other reason, including none, is reported as USER_CANCELED.
	 */
	fun handleAborted() {
		"FlowControl!aborted(${flowState.reason})".toLogV()
		if (
			flowState.reason != EmvEventHandler.EmvEvent.AppSelectionAborted &&
			flowState.reason != EmvEventHandler.EmvEvent.ICCInserted
		) {
			workflowInterface.startListener?.cancel(
				paxTransactionContext.accessory,
				paxTransactionContext.transaction,
				AbstractCardProcessingModule.CancelReason.USER_CANCELED
			)
		}
	}

	fun notifyTrackInvalid() {
		workflowInterface.startListener?.cancel(
			paxTransactionContext.accessory,
			paxTransactionContext.transaction,
			AbstractCardProcessingModule.CancelReason.TRACK_INVALID
		)
	}

	/**
	 * The module's app-selected listener is installed before the start listener is asked to
	 * choose, so the choice can be routed back to the module. The casts throw if the accessory or
	 * its module is not of the PAX types.
	 */
	fun notifyAppSelection(
		list: List<@JvmSuppressWildcards ApplicationInformation>,
		applicationListener: ApplicationInformationListener?
	) {
		paxTransactionContext.accessory.setCardPresent(true)
		(paxTransactionContext.accessory as AbstractPaymentAccessory).cardProcessingModule.let {
			(it as PaxCardProcessingModule).setAppSelectedListener(applicationListener)
		}

		workflowInterface.startListener?.appSelection(
			paxTransactionContext.accessory,
			paxTransactionContext.transaction,
			list
		)
	}

	/**
	 * The account listener is installed on the module before the start listener's accountSelection
	 * is called, so the answer has somewhere to go.
	 */
	fun notifyAccountSelection(accountListener: InteracAccountTypeListener?) {
		(paxTransactionContext.accessory as AbstractPaymentAccessory).cardProcessingModule.let {
			(it as PaxCardProcessingModule).setAccountSelectedListener(accountListener)
		}

		workflowInterface.startListener?.accountSelection()
	}

	fun notifyPinUpdate(pinInformation: DefaultPinInformation) {
		"PIN progress $pinInformation".toLogV()
		pinInProgress = true

		workflowInterface.startListener?.pinUpdate(paxTransactionContext.accessory, paxTransactionContext.transaction, pinInformation)
	}

	/**
	 * The PIN request runs on the PAX card processing module with the context's enabled setting.
	 * Each listener callback either feeds into the online-authorization path or ends the flow.
	 */
	fun requestPin() {
		((paxTransactionContext.accessory as AbstractPaymentAccessory).cardProcessingModule as PaxCardProcessingModule).requestPIN(
			paxTransactionContext.transaction,
			paxTransactionContext.enabled,
			object : CardProcessingRequestPINListener {
				override fun success(
					sender: PaymentAccessory?,
					transaction: DefaultTransaction,
					pinData: ByteArray?,
					pinKSN: ByteArray?,
					macData: ByteArray?,
					macKSN: ByteArray?
				) {
					// The !! throws if the payment details carry no ICC information. The PIN block
					// and its KSN are stored as hex strings, and the MAC fields are only written
					// when the module supplied them.
					val iccInformation: IccInformation = PaymentDetailsIccWrapper(
						transaction.paymentDetails
					).iccInformation!!
					iccInformation.pinData = ByteHelper.toHexShortString(pinData)
					iccInformation.pinKSN = ByteHelper.toHexShortString(pinKSN)

					macData?.let {
						iccInformation.macData = ByteHelper.toHexShortString(it)
					}
					macKSN?.let {
						iccInformation.macKSN = ByteHelper.toHexShortString(it)
					}

					// After the PIN is captured, the flow follows the OnlineAuthorize branch of
					// handleAuthorizationResult, so the listener still decides between online
					// authorization and identified.
					handleAuthorizationResult(TransactionOutcome.OnlineAuthorize)
				}

				override fun cancel(sender: PaymentAccessory?, transaction: DefaultTransaction?) {
					notifyCancel(AbstractCardProcessingModule.CancelReason.USER_CANCELED)
				}

				// A bypassed PIN sets detailed customer verification to NONE and records PIN as a
				// bypassed method. The flow then continues to authorization in the same way as a
				// captured PIN.
				override fun bypass(sender: PaymentAccessory?, transaction: DefaultTransaction) {

					(transaction.paymentDetails as DefaultPaymentDetails).let {
						it.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE
						it.addBypassedVerificationMethods(listOf(BypassedVerificationMethod.PIN))
					}

					handleAuthorizationResult(TransactionOutcome.OnlineAuthorize)
				}

				override fun failure(
					sender: PaymentAccessory?,
					transaction: DefaultTransaction?,
					error: MposError
				) {
					notifyFailure(error)
				}

				// A timeout only writes an error log and sends no callback, and cardRemoved does
				// nothing.
				override fun timeout(sender: PaymentAccessory?, transaction: DefaultTransaction?) {
					Log.e("TransactionFlowControl", "PIN timeout not handled!")
				}

				override fun cardRemoved(sender: PaymentAccessory?, transaction: DefaultTransaction?) {
				}
			}
		)
	}

	/**
	 * The same transaction is started again on the PAX module with an empty behavior set. It
	 * reuses the active interfaces and listener provider from the selector.
	 */
	fun restartTransaction() {
		(paxTransactionContext.accessory as AbstractPaymentAccessory).cardProcessingModule.let {
			"Restarting transaction: ${paxTransactionContext.transaction}".toLogV()

			(it as PaxCardProcessingModule).startTransaction(
                paxTransactionContext.transaction,
                false,
                null,
                EnumSet.noneOf(ProcessingOptions.Behavior::class.java),
                workflowInterface.activeInterfaces,
                workflowInterface.listenerProvider
            )
		}
	}

	fun logTracePoint(name: String, message: String) =
		paxTransactionContext.accessory.tracePoint(name, message)

	/**
	 * Accessories without a magnetic stripe feature have every requested error replaced. For
	 * example, notifyIccMsrSwitchRequired on such a terminal reports CARD_NOT_SUPPORTED with
	 * fallback NOT_ALLOWED instead of INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED with ALLOWED.
	 */
	private fun notifyEmvError(type: AbstractCardProcessingModule.EmvErrorType) {
		var emvErrorType = type
		var fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED
		if (!paxTransactionContext.accessory.hasMagneticStripeFeature()) {
			emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED
			fallbackStatus = AbstractCardProcessingModule.FallbackStatus.NOT_ALLOWED
		}
		workflowInterface.startListener?.emvError(paxTransactionContext.accessory, paxTransactionContext.transaction, emvErrorType, fallbackStatus)
	}

	private fun notifyCancel(reason: AbstractCardProcessingModule.CancelReason) {
		workflowInterface.startListener?.cancel(paxTransactionContext.accessory, paxTransactionContext.transaction, reason)
	}

	private fun notifyOnlineAuthorization() {
		workflowInterface.startListener?.onlineAuthorization(paxTransactionContext.accessory, paxTransactionContext.transaction)
	}

	/**
	 * Both queries answer false when no start listener is set.
	 */
	fun askContinueAfterIdentification() =
		workflowInterface.startListener?.continueAfterIdentification(paxTransactionContext.accessory, paxTransactionContext.transaction) ?: false

	fun askDccSelection() =
		workflowInterface.startListener?.dccSelection(paxTransactionContext.accessory, paxTransactionContext.transaction) ?: false

	private fun isTransactionFinal() =
		paxTransactionContext.transaction.status.isFinal

	/**
	 * PosLinkErrors.lookup turns the result code and text into one error value, and the branches
	 * below map that value to a cancel reason, a decline or a failure. Any value without its own
	 * branch becomes a failure built by MposErrorFactory from the value and the raw code and text.
	 */
	fun handlePosLinkError(resultCode: String?, resultText: String?) {
		"FlowControl!failed(\"$resultCode\",\"$resultText\")".toLogV()

		val lookupValue = PosLinkErrors.lookup(resultCode, resultText)

		when(lookupValue) {
			// NFC - Timeout
			PosLinkErrors.PosLinkError.TIMEOUT -> notifyCancel(AbstractCardProcessingModule.CancelReason.NFC_TIMED_OUT)

			PosLinkErrors.PosLinkError.CHIP_READ_ERROR -> notifyCancel(AbstractCardProcessingModule.CancelReason.CARD_REMOVED)

			// PIN Timeouts
			PosLinkErrors.PosLinkError.ABORTED,
			PosLinkErrors.PosLinkError.PIN_TIMEOUT -> {
				// A PIN update seen earlier in this flow means the terminal was waiting on PIN
				// entry, so the error counts as a PIN timeout. Without one, the card is treated as
				// removed.
				if (pinInProgress) {
					notifyCancel(AbstractCardProcessingModule.CancelReason.PIN_TIMED_OUT)
				} else {
					// Card removed or NFC removed
					notifyCancel(AbstractCardProcessingModule.CancelReason.CARD_REMOVED)
				}
			}

			// A user abort that arrives after the transaction status is already final sends no
			// callback.
			PosLinkErrors.PosLinkError.USER_ABORTED -> if (!isTransactionFinal()) {
				notifyCancel(AbstractCardProcessingModule.CancelReason.USER_CANCELED)
			} else {
				// Transaction already final, nothing to cancel
			}

			PosLinkErrors.PosLinkError.DECLINED,
			PosLinkErrors.PosLinkError.EMV_DECLINED,
			PosLinkErrors.PosLinkError.CHIP_REJECTED -> notifyDeclined()

			else -> notifyFailure(MposErrorFactory.fromPosLinkError(lookupValue, resultCode, resultText))
		}
	}

	companion object
}
