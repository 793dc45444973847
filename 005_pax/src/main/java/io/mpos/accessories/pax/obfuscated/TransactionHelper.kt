/*
 * Converts terminal responses (card data, hex-encoded BER-TLV EMV data, encrypted PIN and SRED
 * blocks, a CVM code) into the card details and payment details of a DefaultTransaction, and
 * offers helpers that read single EMV tags or format amounts. Each apply*Response method parses
 * the hex TLV, runs an IccDataBuilder chain that fills the IccInformation and cryptogram slots of
 * the transaction's payment details, and then logs the step. The full transaction and card
 * authorization paths then call applyCardholderVerification, which reads what the builder stored
 * to set scheme and CVM, so it must run after the builder chain. The Cryptogram Information Data
 * tag decides whether the stripped TLV list is kept as ARQC, TC or AAC data, with the terminal's
 * own outcome used when that tag is absent.
 */
package io.mpos.accessories.pax.obfuscated

import kotlin.experimental.and
import io.mpos.accessories.pax.poslink.api.model.EmvDetails
import io.mpos.accessories.pax.poslink.api.model.PosLinkAuthorizeCardResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkCompleteOnlineEMVResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkEntryMode
import io.mpos.accessories.pax.poslink.api.model.PosLinkLoggableResponse
import io.mpos.accessories.pax.poslink.api.model.PosLinkTransactionResponse
import io.mpos.logger.Log
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.helper.EmvHelper
import io.mpos.shared.paymentdetails.BypassedVerificationMethod
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.IccInformation
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.DefaultCardDetails
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.emv.TagApplicationIdentifier
import io.mpos.specs.emv.TagApplicationPreferredLanguages
import io.mpos.specs.emv.TagCryptogramInformationData
import io.mpos.specs.emv.TagDiscoverContactlessCardVerificationResults
import io.mpos.specs.emv.TagIssuerCountryCode
import io.mpos.specs.emv.TagVisaCardTransactionQualifiers
import io.mpos.specs.helper.ByteHelper
import io.mpos.specs.helper.GenericEmvExtractor
import io.mpos.specs.helper.PreferredLanguageExtractor
import io.mpos.specs.helper.cid.ApplicationCryptogramType
import io.mpos.transactions.CardDetails
import io.mpos.transactions.Currency
import io.mpos.transactions.DccStatus

import java.math.BigDecimal
import java.math.BigInteger
import java.util.ArrayList
import java.util.Locale

/**
 * This class is responsible for application and transformation of TLV data that comes from PosLink API to
 * appropriate payment details and transaction objects.
 */
internal class TransactionHelper {

    /**
     * Fluent writer over one transaction's payment details; every method returns the same builder
     * and writes into the shared IccInformation and wrapper, so later calls see earlier ones.
     */
    private class IccDataBuilder internal constructor(
        private val transaction: DefaultTransaction,
        private val transactionHelper: TransactionHelper
    ) {
        private val wrapper: PaymentDetailsIccWrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)
        private val iccInformation: IccInformation?

        init {
            // Creates IccInformation on first use so all builder methods write into one object
            // attached to the payment details instead of a local one.
            if (wrapper.iccInformation == null) {
                wrapper.iccInformation = IccInformation()
            }
            this.iccInformation = wrapper.iccInformation
        }

        /**
         * Only adds a marker; applyCardholderVerification later reads it to turn a PIN CVM into
         * NONE, so this must run before that call.
         */
        fun bypassPinVerification(pinBypassed: Boolean): IccDataBuilder {
            if (pinBypassed) {
                (transaction.paymentDetails as DefaultPaymentDetails).addBypassedVerificationMethods(
                    mutableListOf(BypassedVerificationMethod.PIN)
                )
            }
            return this
        }

        /**
         * Both values are needed together; if either is empty, any PIN data already stored is left
         * untouched.
         */
        fun applyPinData(pinData: String, pinKsn: String): IccDataBuilder {
            if (pinData.isNotEmpty() && pinKsn.isNotEmpty()) {
                iccInformation!!.pinData = pinData
                iccInformation.pinKSN = pinKsn
            }
            return this
        }

        /**
         * Same both-or-nothing rule as the PIN data: an empty block or empty KSN keeps the
         * previous SRED values.
         */
        fun applySredData(sred: String, sredKsn: String): IccDataBuilder {
            if (sred.isNotEmpty() && sredKsn.isNotEmpty()) {
                iccInformation!!.sredData = sred
                iccInformation.sredKSN = sredKsn
            }
            return this
        }

        /**
         * Fills generic tag values first, then stores the TLV list in one cryptogram slot chosen
         * from the CID tag or, failing that, from the terminal result string.
         */
        fun applyTlvData(tlvObjects: List<TlvObject>, result: String): IccDataBuilder {
            GenericEmvExtractor.extractGenericDataToIccInformation(iccInformation, tlvObjects)
            GenericEmvExtractor.extractGenericDataToIccWrapper(wrapper, tlvObjects)
            transactionHelper.applyEmvData(wrapper, tlvObjects, TransactionOutcome.Companion.fromIndexString(result))
            return this
        }

        /**
         * Masked PAN and masked track 2 written here are what applyCardholderVerification uses to
         * pick the card scheme.
         */
        fun applyCardholderData(
            cardholderName: String?, accountNumber: String?, expiryDate: String?,
            serviceCode: String?
        ): IccDataBuilder {
            iccInformation!!.cardholderName = cardholderName
            iccInformation.maskedAccountNumber = CardHelper.maskAccountNumber(accountNumber)
            iccInformation.expirationDate = expiryDate
            iccInformation.maskedTrack2 = transactionHelper.maskTrack2(accountNumber, expiryDate, serviceCode)
            return this
        }
    }

    /**
     * One info line per terminal step, e.g. "STEP:SomeResponse:000000:OK", with class name, result
     * code and text.
     */
    private fun logStep(response: PosLinkLoggableResponse) {
        Log.i(TAG, "STEP:" + response.javaClass.simpleName + ":" + response.resultCode + ":" + response.resultTxt)
    }

    /**
     * Expiry is read as MMYY: "1225" gives month 12 and year 25; strings shorter than four
     * characters leave both unset, and a blank half skips only that field.
     */
    private fun toCardDetails(response: PosLinkTransactionResponse): CardDetails {
        val details = DefaultCardDetails()
        details.cardHolderName = response.cardDetails.cardholder
        val expiry = response.cardDetails.expiry
        if (expiry != null && expiry.length >= 4) {
            var expiryMonthString = expiry.substring(0, 2)
            if (!expiryMonthString.isBlank()) {
                details.expiryMonth = expiryMonthString.toInt()
            }
            expiryMonthString = expiry.substring(2, 4)
            if (!expiryMonthString.isBlank()) {
                details.expiryYear = expiryMonthString.toInt()
            }
        }
        details.maskedCardNumber = CardHelper.maskAccountNumber(response.cardDetails.maskedPAN)
        return details
    }

    /**
     * A null transaction is ignored entirely, with nothing applied or logged; the authorization
     * result, SRED block and KSN are required non-null here.
     */
    fun applyTransactionResponse(
        transaction: DefaultTransaction?,
        entryMode: EntryMode,
        response: PosLinkTransactionResponse
    ) {
        if (transaction != null) {
            transaction.cardDetails = toCardDetails(response)
            val tlvObjectList = parseTlv(response.emvDetails.emvData)
            // Cardholder data is written after the TLV data so the masked PAN and track 2 from the
            // response win over any values taken from tags.
            IccDataBuilder(transaction, this)
                .applyTlvData(tlvObjectList, response.emvDetails.authorizationResult!!)
                .applySredData(response.emvDetails.encryptedSensitiveTLVData!!, response.emvDetails.ksn!!)
                .applyCardholderData(
                    response.cardDetails.cardholder, response.cardDetails.maskedPAN,
                    response.cardDetails.expiry, response.cardDetails.serviceCode
                )
            // Runs after the builder because scheme detection needs the AID, masked PAN and masked
            // track 2 the builder just stored.
            applyCardholderVerification(
                transaction,
                entryMode.toPaymentDetailsSource(),
                tlvObjectList,
                response.cvm
            )
            logStep(response)
        }
    }

    /**
     * Path for the card authorization step: stores PIN block and KSN, the EMV data, and a PIN
     * bypass marker before verification is derived.
     */
    fun applyAuthorizeCardResponse(
        transaction: DefaultTransaction, entryMode: EntryMode,
        response: PosLinkAuthorizeCardResponse
    ) {
        val tlvObjectList = parseTlv(response.emvData)
        IccDataBuilder(transaction, this)
            .applyPinData(response.pinBlock, response.ksn)
            .applyTlvData(tlvObjectList, response.authorizationResult)
            .bypassPinVerification(response.pinBypassStatus)
        // The bypass marker set just above is what lets a PIN CVM be downgraded to NONE here.
        applyCardholderVerification(transaction, entryMode.toPaymentDetailsSource(), tlvObjectList, response.cvm)
        logStep(response)
    }

    /**
     * Only the cryptogram data is updated after online completion; card details, scheme and CVM
     * set by earlier steps stay as they were.
     */
    fun applyOnlineEmvResponse(transaction: DefaultTransaction, response: PosLinkCompleteOnlineEMVResponse) {
        val tlvObjectList = parseTlv(response.emvData)
        IccDataBuilder(transaction, this)
            .applyTlvData(tlvObjectList, response.authorizationResult)
        logStep(response)
    }

    /**
     * Maps the terminal entry mode through EntryMode, which owns the card type for each mode.
     */
    fun cardTypeForEntryMode(entryMode: PosLinkEntryMode): AbstractCardProcessingModule.CardType {
        val wrapped = EntryMode.fromPosLinkEntryMode(entryMode)
        return wrapped.cardType()
    }

    /**
     * Returns null for every card type except MAGSTRIPE, so callers must handle a null for chip
     * and contactless reads.
     */
    fun magstripeInformation(
        cardType: AbstractCardProcessingModule.CardType, cardDetails: io.mpos.accessories.pax.poslink.api.model.CardDetails, emvDetails: EmvDetails
    ): MagstripeInformation? {
        if (cardType === AbstractCardProcessingModule.CardType.MAGSTRIPE) {
            val maskedPAN = CardHelper.maskAccountNumber(cardDetails.maskedPAN)
            // Blank service codes are passed on as null
            var serviceCode: String? = cardDetails.serviceCode
            if (serviceCode == null || serviceCode.isBlank()) {
                serviceCode = null
            }
            val info = MagstripeInformation(maskedPAN, serviceCode)
            info.sredData = emvDetails.encryptedSensitiveTLVData
            info.sredKSN = emvDetails.ksn
            info.maskedAccountNumber = maskedPAN
            // Gets the raw service code rather than the nulled one; maskTrack2 itself returns null
            // when the code is shorter than three characters.
            info.maskedTrack2 = maskTrack2(cardDetails.maskedPAN, cardDetails.expiry, cardDetails.serviceCode)
            info.unencryptedTrack1 = emvDetails.track1
            info.unencryptedTrack2 = emvDetails.track2
            return info
        }
        return null
    }

    /**
     * Builds a masked track 2 image: PAN "4111********1111", expiry "1225" and service code "201"
     * give "4111XXXXXXXX1111D2512201XXXXXXXXXXXXX", with the expiry reordered to YYMM and only the
     * last three service code characters kept.
     */
    fun maskTrack2(maskedPAN: String?, expiry: String?, serviceCode: String?): String? {
        // Any missing PAN, an expiry not exactly four characters or a service code under three
        // characters yields null instead of a partial string.
        if (maskedPAN != null && !maskedPAN.isEmpty() && expiry != null && expiry.length == 4 && serviceCode != null && serviceCode.length >= 3) {
            val maskedTrack2Beginning = maskedPAN.replace('*', 'X')
            val expiryYear = expiry.substring(2)
            val expiryMonth = expiry.substring(0, 2)
            val serviceCodeEnd = serviceCode.substring(serviceCode.length - 3)
            val maskedRemainder = "XXXXXXXXXXXXX"
            return maskedTrack2Beginning + "D" + expiryYear + expiryMonth + serviceCodeEnd + maskedRemainder
        }
        return null
    }

    /**
     * Returns false when the CID tag is absent or empty, so a missing tag never counts as a
     * decline cryptogram.
     */
    fun isAacCryptogram(tlvData: String?): Boolean {
        val tlvObjectList = parseTlv(tlvData)
        val cryptogramInformationDataTag = TLVHelper.findFirstPrimitiveItemInArray(
            TagCryptogramInformationData.TAG_BYTES, tlvObjectList
        )
        if (!TLVHelper.isTlvNotNullAndContainsValue(cryptogramInformationDataTag)) {
            return false
        }
        // Keeps only the top two bits of the first CID byte, which hold the cryptogram type in
        // EMV; 0x80 masks to 0x80 (not AAC), while 0x00 or 0x3F mask to 0 (AAC).
        val cryptogramType = (cryptogramInformationDataTag!!.value[0] and 0x3F.inv().toByte()).toByte()
        return cryptogramType == 0.toByte()
    }

    /**
     * Returns an empty string when the AID tag is absent or has no value.
     */
    fun getAidHex(tlvData: String?): String {
        val tlvObjectList = parseTlv(tlvData)
        val aidTlv = TLVHelper.findFirstPrimitiveItemInArray(
            TagApplicationIdentifier.TAG_BYTES, tlvObjectList
        )
        if (TLVHelper.isTlvNotNullAndContainsValue(aidTlv)) {
            // Reads the bytes as an unsigned number and prints it in upper-case hex: A0 00 00 00
            // 03 becomes "A000000003".
            return BigInteger(1, aidTlv!!.value).toString(16).uppercase(Locale.getDefault())
        }
        return ""
    }

    /**
     * Puts the TLV list into exactly one wrapper slot chosen by the cryptogram type, adjusted by
     * the terminal outcome for TC.
     */
    private fun applyCryptogram(
        wrapper: PaymentDetailsIccWrapper,
        tlvObjectList: Array<TlvObject>,
        outcome: TransactionOutcome,
        type: ApplicationCryptogramType
    ) {
        when (type) {
            ApplicationCryptogramType.ARQC -> wrapper.dataArqc = tlvObjectList
            ApplicationCryptogramType.TC -> if (outcome == TransactionOutcome.OnlineAuthorize) {
                // on an online authorization the data is kept as ARQC even when a TC is reported
                wrapper.dataArqc = tlvObjectList
            } else {
                wrapper.dataTc = tlvObjectList
            }
            ApplicationCryptogramType.AAC -> wrapper.dataAac = tlvObjectList
            else -> {
                // Other cryptogram types leave every slot unchanged; only this log line records
                // them.
                Log.i(TAG, "Ignoring extractCryptogram call for ApplicationCryptogramType:" + type)
                return
            }
        }
    }

    /**
     * Used only when the TLV data has no CID; the terminal outcome alone then picks the slot.
     */
    private fun applyFallbackIccData(
        wrapper: PaymentDetailsIccWrapper,
        tlvObjectList: Array<TlvObject>,
        outcome: TransactionOutcome
    ) {
        Log.w(
            TAG,
            "Fallback to Pax provided icc data interpretation, no CID data found in returned tlv data. Result is: $outcome"
        )
        // Approved maps to TC, Declined to AAC and OnlineAuthorize to ARQC; any other outcome
        // stores nothing.
        when (outcome) {
            TransactionOutcome.Approved -> wrapper.dataTc = tlvObjectList
            TransactionOutcome.Declined -> wrapper.dataAac = tlvObjectList
            TransactionOutcome.OnlineAuthorize -> wrapper.dataArqc = tlvObjectList
        }
    }

    private fun applyEmvData(
        wrapper: PaymentDetailsIccWrapper, tlvInput: List<TlvObject>,
        outcome: TransactionOutcome
    ) {
        // The stored list has private tags removed, yet the CID lookup below uses the full input
        // list.
        val tlvObjectList = TLVHelper.stripAllPrivateTags(tlvInput)
        val cryptogramInformationData = GenericEmvExtractor.getCryptogramInformationData(tlvInput)
        if (cryptogramInformationData != null) {
            applyCryptogram(wrapper, tlvObjectList, outcome, cryptogramInformationData.type)
        } else {
            applyFallbackIccData(wrapper, tlvObjectList, outcome)
        }
    }

    /**
     * Sets the payment source, the card scheme and the detailed CVM, reading ICC data stored
     * earlier by the builder.
     */
    private fun applyCardholderVerification(
        transaction: DefaultTransaction, source: PaymentDetailsSource,
        tlvObjectList: List<TlvObject>?, cvm: String?
    ) {
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        // An UNKNOWN source never overwrites a source already set on the payment details.
        if (source !== PaymentDetailsSource.UNKNOWN) {
            paymentDetails.source = source
        }
        val wrapper = PaymentDetailsIccWrapper(paymentDetails)
        val iccInfo = wrapper.iccInformation
        var scheme = PaymentDetailsScheme.UNKNOWN
        // Without ICC information the scheme stays UNKNOWN; magstripe reads use the account number
        // only, others the AID, PAN and track 2.
        if (iccInfo != null) {
            scheme = if (source.isMagstripe) {
                CardHelper.schemeForAccountNumber(iccInfo.maskedAccountNumber, true)
            } else {
                CardHelper.schemeForAid(wrapper.applicationIdentifier, iccInfo.maskedAccountNumber, iccInfo.maskedTrack2)
            }
        }
        // The scheme is always overwritten, even with UNKNOWN.
        paymentDetails.setScheme(scheme)
        if (tlvObjectList != null) {
            val customerVerification = EmvHelper.getCustomerVerificationDetailedFromArqc(tlvObjectList)
            paymentDetails.customerVerificationDetailed = customerVerification
            // A PIN CVM read from the card is replaced by NONE when a PIN bypass was recorded, so
            // a skipped PIN is not reported as verified.
            if (customerVerification.isPin && paymentDetails.bypassedVerificationMethods.contains(BypassedVerificationMethod.PIN)) {
                paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE
            }
        }
        // Contactless reads get scheme-specific CVM rules applied on top of the value derived from
        // the TLV data.
        if (source.isNfc) {
            // On contactless, an offline PIN result is reported as verification on the customer's
            // device.
            if (paymentDetails.customerVerificationDetailed == PaymentDetailsCustomerVerificationDetailed.OFFLINE_PIN) {
                paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE
            } else if (scheme.isVisaFamily || scheme.isUnionPayFamily) {
                val crqcResult = TLVHelper.findFirstPrimitiveItemInArray(
                    TagVisaCardTransactionQualifiers.TAG_BYTES, tlvObjectList
                )
                // Visa and UnionPay family cards take their CVM from the card transaction
                // qualifiers when that tag is present; otherwise the earlier value stays.
                if (crqcResult != null) {
                    crqcResult.let {
                        declaredCvm ->
                        paymentDetails.customerVerificationDetailed = TagVisaCardTransactionQualifiers.wrap(declaredCvm).cvm
                    }
                }
            } else if (scheme.isDiscoverFamily) {
                // Without a known CVM, the terminal's CVM code is used when 9F53 indicates no CVM
                if (paymentDetails.customerVerificationDetailed == PaymentDetailsCustomerVerificationDetailed.UNKNOWN) {
                    // Needs a non-null TLV list at this point; on the Discover path a null list
                    // fails here.
                    if (indicatesDiscoverNoCvm(tlvObjectList!!)) {
                        paymentDetails.customerVerificationDetailed = cvmFromResult(cvm)
                    }
                }
            }
        }
    }

    /**
     * Codes "1" and "4" both give OFFLINE_PIN, "3" and "5" both give OFFLINE_PIN_AND_SIGNATURE;
     * null falls through to NONE.
     */
    private fun cvmFromResult(cvm: String?): PaymentDetailsCustomerVerificationDetailed {
        // Maps the terminal's CVM code; unknown codes mean no verification
        when (cvm) {
            "1" -> return PaymentDetailsCustomerVerificationDetailed.OFFLINE_PIN
            "2" -> return PaymentDetailsCustomerVerificationDetailed.ONLINE_PIN
            "3" -> return PaymentDetailsCustomerVerificationDetailed.OFFLINE_PIN_AND_SIGNATURE
            "4" -> return PaymentDetailsCustomerVerificationDetailed.OFFLINE_PIN
            "5" -> return PaymentDetailsCustomerVerificationDetailed.OFFLINE_PIN_AND_SIGNATURE
            "6" -> return PaymentDetailsCustomerVerificationDetailed.SIGNATURE
            "7" -> return PaymentDetailsCustomerVerificationDetailed.NONE
            "8" -> return PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE
            else -> return PaymentDetailsCustomerVerificationDetailed.NONE
        }
    }

    /**
     * False when the 9F53 tag is absent or cannot be parsed, so the terminal CVM code is then not
     * used.
     */
    private fun indicatesDiscoverNoCvm(tlvObjectList: List<TlvObject>): Boolean {
        var parsed = false
        val cvmResultsTlv = TLVHelper.findFirstPrimitiveItemInArray(TagDiscoverContactlessCardVerificationResults.TAG_BYTES, tlvObjectList)
        if (cvmResultsTlv != null) {
            try {
                val cvmResults = TagDiscoverContactlessCardVerificationResults.wrap(cvmResultsTlv)
                parsed = cvmResults.indicatesNoCvm()
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "Failed to parse Discover 9F53 tag", e)
            }
        }
        return parsed
    }

    /**
     * A null string gives an empty list; otherwise the hex text is decoded to bytes and split into
     * TLV objects.
     */
    private fun parseTlv(tlv: String?): List<TlvObject> {
        var tlvObjects: List<TlvObject> = ArrayList()
        if (tlv != null) {
            tlvObjects = TLVHelper.deserializeTlvObjects(ByteHelper.fromHexString(tlv))
        }
        return tlvObjects
    }

    /**
     * Passes both the preferred languages tag and the issuer country code tag, either possibly
     * null, to the extractor that builds the list.
     */
    fun getPreferredLanguages(tlvData: String?): List<String>? {
        val tlvObjectList = parseTlv(tlvData)
        val languageTag = TLVHelper.findFirstPrimitiveItemInArray(
            TagApplicationPreferredLanguages.TAG_BYTES, tlvObjectList
        )
        val countryTag = TLVHelper.findFirstPrimitiveItemInArray(
            TagIssuerCountryCode.TAG_BYTES, tlvObjectList
        )
        return PreferredLanguageExtractor.extract(languageTag, countryTag)
    }

    /**
     * An applied DCC conversion switches to the converted currency; any other DCC status, or no
     * DCC details, keeps the transaction currency.
     */
    fun getCurrencyWrapper(transaction: DefaultTransaction): CurrencyWrapper {
        val currency = transaction.currency
        val currencyToUse: Currency? = currency
        val dccDetails = transaction.dccDetails
        if (dccDetails != null && dccDetails.status == DccStatus.APPLIED) {
            return CurrencyWrapper(dccDetails.convertedCurrency)
        }
        return CurrencyWrapper(currencyToUse)
    }

    fun getFormattedAmount(transaction: DefaultTransaction): String {
        val amount = transaction.amount
        var amountToUse = amount
        val dccDetails = transaction.dccDetails

        // Uses the same APPLIED check as getCurrencyWrapper so the converted amount is formatted
        // with the converted currency.
        if (dccDetails != null && dccDetails.status == DccStatus.APPLIED) {
            amountToUse = dccDetails.convertedAmount
        }
        return getCurrencyWrapper(transaction).formatAmountOnlyDigits(amountToUse)

    }

    /**
     * Missing details or a null cashback amount format as zero, using the currency wrapper
     * returned by getCurrencyWrapper.
     */
    fun getFormattedCashback(transaction: DefaultTransaction): String {
        val details = transaction.details
        val cashbackAmountToUse = details
            ?.cashbackAmount ?: BigDecimal.ZERO
        return getCurrencyWrapper(transaction).formatAmountOnlyDigits(cashbackAmountToUse)
    }

    companion object {
        private const val TAG = "TransactionHelper"
    }
}
