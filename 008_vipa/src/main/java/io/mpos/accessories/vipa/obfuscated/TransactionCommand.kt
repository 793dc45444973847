/*
 * Builds a single transaction APDU whose template TLV may hold the amount and currency, offline
 * terminal capabilities, application identifiers and labels, a decision flag, and up to six TLVs
 * passed through unchanged. The constructor is private, so instances come only from the companion
 * factories, each of which sets a subset of the fields. Unset TLVs stay null, offlineCapable stays
 * false, and approvalDecision stays true unless a factory sets it.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.emv.TagAmountAuthorized
import io.mpos.specs.emv.TagApplicationIdentifier
import io.mpos.specs.emv.TagApplicationLabelISOLatin1
import io.mpos.specs.emv.TagTerminalCapabilities
import io.mpos.specs.emv.TagTransactionCurrencyCode
import io.mpos.specs.emv.TagTransactionType
import io.mpos.specs.helper.ByteHelper
import io.mpos.specs.helper.EnDecodeHelper
import io.mpos.specs.iso7816.ApduCommand
import io.mpos.specs.mpivipa.TagMpiVipaDecision
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand
import java.math.BigDecimal

class TransactionCommand private constructor(
    private val authResponseCode: TlvObject? = null,
    private val terminalData: TlvObject? = null,
    private val cardTransactionData: TlvObject? = null,
    private val amountData: TlvObject? = null,
    private val amountOtherData: TlvObject? = null,
    private val countryData: TlvObject? = null,
    private val applications: List<DefaultApplicationInformation>? = null,
    private val currency: CurrencyWrapper? = null,
    private val amount: BigDecimal? = null,
    private val offlineCapable: Boolean = false,
    private val approvalDecision: Boolean = true
) : VipaCommand {
    override fun toApdu(): ApduCommand {
        val cmd = TagMpiVipaTemplateCommand().apply {

            // The amount and currency tags are added only together. If either is missing, both are
            // left out.
            if(amount != null && currency != null) {
                addItem(TagAmountAuthorized.create(currency.formatAmount(amount)))
                // The ISO numeric currency code is written as plain decimal text, for example 978
                // gives "978".
                addItem(TagTransactionCurrencyCode.create("%d".format(currency.isoNumber)))
            }

            if(offlineCapable) {
                addItem(TagTerminalCapabilities.createForOfflineTransaction())
            }

            // Each application adds its identifier, decoded from hex, and then its label, so the
            // two tags alternate per application in list order.
            applications?.forEach {
                addItem(
                    TagApplicationIdentifier.create(
                        ByteHelper.fromHexString(it.applicationIdentifier)
                    )
                )

                addItem(
                    TagApplicationLabelISOLatin1.create(
                        EnDecodeHelper.toAscii(it.applicationName)
                    )
                )
            }

            // The decision flag is written in every command, even by factories that never set it,
            // where it is true. The pass-through TLVs follow in a fixed order.
            addItem(TagMpiVipaDecision(approvalDecision))
            addItems(
                authResponseCode,
                amountData,
                amountOtherData,
                countryData,
                terminalData,
                cardTransactionData
            )
        }

        return ApduCommand(
            0xDE.toByte(),
            0xD2.toByte(),
            0x00.toByte(),
            0x00.toByte(),
            cmd.serialize()
        )
    }

    companion object {
        // Authorisation response code TLV (tag 8A) with value "Z3"
        @JvmStatic
        fun createDefault(): TransactionCommand = TransactionCommand(
            authResponseCode = TlvObject.deserialize(ByteHelper.fromHexString("8A025A33")),
            approvalDecision = false
        )

        /**
         * Declines and forwards the given TLV as the authorisation response code.
         */
        @JvmStatic
        fun fromTlv(tlv: TlvObject?) = TransactionCommand(authResponseCode = tlv, approvalDecision = false)

        /**
         * The caller decides approval and supplies the response code, amount, other-amount and
         * country TLVs.
         */
        @JvmStatic
        fun fromDecision(
            approved: Boolean,
            authResponseCode: TlvObject?,
            amountData: TlvObject?,
            amountOtherData: TlvObject?,
            countryData: TlvObject?
        ) = TransactionCommand(
            authResponseCode = authResponseCode,
            amountData = amountData,
            amountOtherData = amountOtherData,
            countryData = countryData,
            approvalDecision = approved
        )

        /**
         * Sends the same transaction-type value as forAmount, with the RefundWorkflow built from
         * settings as the card transaction data and no amount.
         */
        @JvmStatic
        fun fromTransactionType(
            offlineCapable: Boolean,
            settings: RefundWorkflow.RefundType
        ) = TransactionCommand(
            terminalData = TagTransactionType.create("20"),
            cardTransactionData = RefundWorkflow(settings),
            offlineCapable = offlineCapable
        )

        /**
         * Carries only the optional capability tag and the default true decision.
         */
        @JvmStatic
        fun offlineOnly(offlineCapable: Boolean) = TransactionCommand(
                offlineCapable = offlineCapable
        )

        /**
         * Unlike forAmountOnline, this also adds the transaction-type TLV. Otherwise the two
         * factories are the same.
         */
        @JvmStatic
        fun forAmount(amount: BigDecimal?, currency: CurrencyWrapper?, offlineCapable: Boolean) = TransactionCommand(
            terminalData = TagTransactionType.create("20"),
            amount = amount,
            currency = currency,
            offlineCapable = offlineCapable
        )

        @JvmStatic
        fun forAmountOnline(amount: BigDecimal?, currency: CurrencyWrapper?, offlineCapable: Boolean) = TransactionCommand(
            amount = amount,
            currency = currency,
            offlineCapable = offlineCapable
        )

        /**
         * Passes the applications through. A null list adds no application tags.
         */
        @JvmStatic
        fun fromApplications(applications: List<DefaultApplicationInformation>?) = TransactionCommand(
            applications = applications
        )

    }
}
