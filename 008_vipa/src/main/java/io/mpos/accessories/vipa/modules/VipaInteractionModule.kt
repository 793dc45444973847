/*
 * Runs selection prompts on the payment terminal and reports the user's choice back to the caller.
 * Credit/debit, DCC currency and language requests each build a handler with a localized title and
 * queue it once on the shared handler chain. The terminal's answer comes back asynchronously
 * through a nested callback class or an anonymous TransactionListener. That callback turns it into
 * a success, abort or failure call on the caller's listener, with mAccessory as the source.
 * Surcharge selection never reaches the terminal: it fails at once.
 */
package io.mpos.accessories.vipa.modules

import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain
import io.mpos.accessories.vipa.VipaAccessoryIo
import io.mpos.accessories.vipa.VipaPaymentAccessory
import io.mpos.accessories.vipa.obfuscated.AbortReasonListener
import io.mpos.accessories.vipa.obfuscated.TransactionListener
import io.mpos.accessories.vipa.obfuscated.VipaCommandModule
import io.mpos.accessories.vipa.obfuscated.VipaDataRequestHandler
import io.mpos.accessories.vipa.obfuscated.VipaDccSelectionHandler
import io.mpos.accessories.vipa.util.StringArrayUtil
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.shared.accessories.modules.AbstractInteractionModule
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener
import io.mpos.shared.accessories.modules.listener.LanguageSelectionListener
import io.mpos.shared.accessories.modules.listener.SurchargeSelectionRequestListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse
import io.mpos.transactions.TransactionAction
import io.mpos.transactions.actionresponse.TransactionActionResponse
import java.text.Normalizer
import java.util.Locale

/**
 * The handler chain and accessory IO are shared by every request made through this module;
 * mAccessory is inherited from AbstractInteractionModule and is handed to listeners as the origin
 * of each result.
 */
class VipaInteractionModule(
  accessory: VipaPaymentAccessory?,
  private val handlerChain: VipaAccessoryHandlerChain,
  private val accessoryIo: VipaAccessoryIo
) : AbstractInteractionModule(accessory) {

    override fun requestConfirmation(listener: InteractionConfirmationListener) {
    }

    override fun requestApplicationSelection(applications: List<ApplicationInformation>, text: Array<out String>, listener: InteractionApplicationSelectionListener) {
    }

    /**
     * The two options are offered in the order credit, debit; the terminal's chosen value is later
     * converted by Type.fromInt in CreditDebitSelectionCallback, so that order and fromInt's
     * numbering have to agree.
     */
    override fun requestCreditDebitSelection(listener: InteractionCreditDebitSelectionListener) {
        val title = localize(LocalizationPrompt.CREDIT_DEBIT_SELECTION_TITLE)
        val creditLabel = localize(LocalizationPrompt.CREDIT_DEBIT_SELECTION_CREDIT)
        val debitLabel = localize(LocalizationPrompt.CREDIT_DEBIT_SELECTION_DEBIT)
        val options = arrayOf(creditLabel, debitLabel)
        val handler = VipaDataRequestHandler(title, options, accessoryIo, CreditDebitSelectionCallback(listener, this))
        // This call only queues the request and returns at once; the user's answer arrives solely
        // through CreditDebitSelectionCallback.
        handlerChain.addOneShotHandler(handler)
    }

    /**
     * Builds prompt parameters from the current accessory, asks the localization server for the
     * centered text array and reduces it to one String with StringArrayUtil.firstOrEmpty, so every
     * caller gets a single title or label.
     */
    private fun localize(prompt: LocalizationPrompt): String {
        return StringArrayUtil.firstOrEmpty(LocalizationServer.getInstance().getCenteredLocalizationArray(
            LocalizationPromptParameters.Builder(prompt)
                .initFromPaymentAccessory(mAccessory)
                .build()))
    }

    override fun continueWithAction(action: TransactionAction, response: TransactionActionResponse) {
    }

    override fun requestAccountSelection(listener: InteractionCheckingSavingsSelectionListener?) {
    }

    override fun requestDccSelection(transaction: BaseTransaction, dccSelectionRequestListener: DccSelectionRequestListener) {
        val title = localize(LocalizationPrompt.DCC_CURRENCY_SELECTION_TITLE)
        // Each of the five outcomes first removes this handler from the chain and then calls
        // exactly one listener method: onStarted calls originalSelected, onIdentified calls
        // convertedSelected, onCompleted calls aborted, onAuthorized calls timeout, and onFailure
        // calls failure.
        val handler = VipaDccSelectionHandler(title, transaction, accessoryIo, mAccessory.locale,
            object : TransactionListener {
                override fun onCompleted(handler: VipaDccSelectionHandler, transaction: BaseTransaction) {
                    handlerChain.removeHandler(handler)
                    dccSelectionRequestListener.aborted(transaction)
                }

                override fun onStarted(handler: VipaDccSelectionHandler, transaction: BaseTransaction) {
                    handlerChain.removeHandler(handler)
                    dccSelectionRequestListener.originalSelected(transaction)
                }

                override fun onFailure(handler: VipaDccSelectionHandler, mposError: MposError) {
                    handlerChain.removeHandler(handler)
                    // onFailure receives no transaction, so the transaction passed into
                    // requestDccSelection is reported with the error.
                    dccSelectionRequestListener.failure(transaction, mposError)
                }

                override fun onIdentified(handler: VipaDccSelectionHandler, transaction: BaseTransaction) {
                    handlerChain.removeHandler(handler)
                    dccSelectionRequestListener.convertedSelected(transaction)
                }

                override fun onAuthorized(handler: VipaDccSelectionHandler, transaction: BaseTransaction) {
                    handlerChain.removeHandler(handler)
                    dccSelectionRequestListener.timeout(transaction)
                }
            })
        handlerChain.addOneShotHandler(handler)
    }

    /**
     * Fails synchronously on the caller's thread: no handler is created and the terminal is not
     * contacted.
     */
    override fun requestSurchargeSelection(transaction: BaseTransaction, surchargeSelectionRequestListener: SurchargeSelectionRequestListener) {
        // VIPA doesn't support surcharge selection
        surchargeSelectionRequestListener.failure(transaction, DefaultMposError(ErrorType.ACCESSORY_ERROR, "Surcharge selection not supported on VIPA"))
    }

    override fun requestLanguageSelection(terminalLanguages: List<Locale>, listener: LanguageSelectionListener) {
        val title = localize(LocalizationPrompt.LANGUAGE_SELECTION_TITLE)
        // Each locale is shown by its own name with accents stripped and the first letter
        // capitalized, e.g. French gives "français", NFD splits ç into c plus a combining mark,
        // the regex drops the mark, and the result becomes "Francais".
        val languageStrings = terminalLanguages.map { locale ->
            val languageOk = Normalizer.normalize(locale.getDisplayLanguage(locale), Normalizer.Form.NFD)
                // convert "éàö" to "eao"
                .replace("[\\p{InCombiningDiacriticalMarks}]".toRegex(), "")
            // The guard avoids indexing into an empty display name; such a locale keeps an empty
            // label.
            if (languageOk.isNotEmpty()) {
                val firstLetter = languageOk[0]
                // titlecase(locale) returns a String and respects the locale's casing rules; a
                // letter that is already uppercase is kept unchanged.
                val firstLetterAbbrev = if (firstLetter.isLowerCase()) {
                    firstLetter.titlecase(locale)
                } else {
                    firstLetter.toString()
                }
                firstLetterAbbrev + languageOk.substring(1)
            } else {
                languageOk
            }
        }
        // Labels keep the order of terminalLanguages, which lets LanguageSelectionCallback map the
        // terminal's position back to the matching Locale.
        val handler = VipaDataRequestHandler(title, languageStrings.toTypedArray(), accessoryIo,
            LanguageSelectionCallback(this, listener, terminalLanguages)
        )
        handlerChain.addOneShotHandler(handler)
    }

    /**
     * Passes the terminal's outcome for the credit/debit prompt to the listener, always with the
     * module's accessory as the source.
     */
    private class CreditDebitSelectionCallback(
        private val listener: InteractionCreditDebitSelectionListener,
        private val module: VipaInteractionModule
    ) : AbortReasonListener<Int> {
        override fun onAborted(command: VipaCommandModule, reason: AbortReason) {
            listener.aborted(module.mAccessory)
        }

        override fun onFailure(command: VipaCommandModule, e: MposError) {
            listener.failure(module.mAccessory, e)
        }

        override fun onSuccess(command: VipaCommandModule, value: Int) {
            val intType = value
            // The integer chosen on the terminal is passed unchanged to fromInt to get the credit
            // or debit type.
            val selection = TransactionActionCreditDebitSelectionResponse.Type.fromInt(intType)
            listener.success(module.mAccessory, selection)
        }
    }
    /**
     * Each outcome removes its handler from the chain before the listener is told, so the chain no
     * longer holds the request when the listener runs.
     */
    private class LanguageSelectionCallback(private val module: VipaInteractionModule,
                                            private val listener: LanguageSelectionListener,
                                            private val terminalLanguages: List<Locale>) : AbortReasonListener<Int> {
        override fun onAborted(source: VipaCommandModule, reason: AbortReason) {
            module.handlerChain.removeHandler(source)
            listener.aborted(reason)
        }

        override fun onFailure(source: VipaCommandModule, e: MposError) {
            module.handlerChain.removeHandler(source)
            listener.onOperationFailure(module.mAccessory, e)
        }

        override fun onSuccess(source: VipaCommandModule, value: Int) {
            val index = value
            module.handlerChain.removeHandler(source)
            // the terminal reports the selected entry 1-based
            listener.onOperationSuccess(module.mAccessory, terminalLanguages[index - 1])
        }

    }

}
