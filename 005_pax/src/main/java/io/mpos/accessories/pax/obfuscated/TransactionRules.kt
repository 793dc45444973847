package io.mpos.accessories.pax.obfuscated

import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.specs.helper.ByteHelper

/**
 * What a contactless transaction that the payment app wants restarted becomes instead.
 */
internal object TransactionRules {

    private fun scheme(transaction: DefaultTransaction, emvData: String?, helper: TransactionHelper): PaymentDetailsScheme {
        val aid = helper.getAidHex(emvData)
        return if (aid.isNotEmpty()) CardHelper.schemeForAid(ByteHelper.fromHexString(aid)) else transaction.paymentDetails.scheme
    }

    /** A Mastercard or Maestro card that declined (AAC) is declined, not tapped again. */
    fun isMastercardFamilyEligible(transaction: DefaultTransaction, emvData: String?, helper: TransactionHelper): Boolean =
        scheme(transaction, emvData, helper).let { it == PaymentDetailsScheme.MASTERCARD || it == PaymentDetailsScheme.MAESTRO } &&
            helper.isAacCryptogram(emvData)

    /** A Visa card that the app declined goes on with the chip or the stripe. */
    fun isVisaTapDeclined(transaction: DefaultTransaction, emvData: String?, resultTxt: String?): Boolean =
        transaction.paymentDetails.scheme.isVisaFamily && resultTxt?.uppercase()?.contains("DECLINE") == true

    /** An Interac card that declined (AAC) is declined, or sent to the chip when over its contactless limit. */
    fun isInteracEligible(transaction: DefaultTransaction, emvData: String?, helper: TransactionHelper): Boolean =
        scheme(transaction, emvData, helper) == PaymentDetailsScheme.INTERAC && helper.isAacCryptogram(emvData)

    /** The caller asked that a failing contactless card be declined rather than tried on another interface. */
    fun isNfcDeclineInsteadOfTryOther(context: PaxTransactionContext): Boolean =
        context.behaviors.contains(ProcessingOptions.Behavior.DECLINE_NFC_INSTEAD_OF_TRY_OTHER_INTERFACE)
}
