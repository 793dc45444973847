package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.api.model.PosLinkEntryMode
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType

/** The way a card is presented: inserted or swiped, tapped, or keyed. */
internal enum class EntryType(val isNfc: Boolean) {
    CONTACT(false),
    CONTACTLESS(true),
    OTHER(false)
}

/**
 * How the card of a transaction was read, with the card type and the payment details' source that it stands for.
 */
internal enum class EntryMode(val entryType: EntryType, private val cardType: CardType, private val source: PaymentDetailsSource) {
    UNKNOWN(EntryType.OTHER, CardType.UNKNOWN, PaymentDetailsSource.UNKNOWN),
    CHIP(EntryType.CONTACT, CardType.EMV, PaymentDetailsSource.ICC),
    MAGSTRIPE(EntryType.CONTACT, CardType.MAGSTRIPE, PaymentDetailsSource.MAGNETIC_STRIPE),
    FALLBACK_MAGSTRIPE(EntryType.CONTACT, CardType.MAGSTRIPE, PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK),
    NFC_CHIP(EntryType.CONTACTLESS, CardType.EMV, PaymentDetailsSource.NFC_ICC),
    NFC_MAGSTRIPE(EntryType.CONTACTLESS, CardType.MAGSTRIPE, PaymentDetailsSource.NFC_MAGSTRIPE),
    MANUAL(EntryType.OTHER, CardType.UNKNOWN, PaymentDetailsSource.UNKNOWN);

    val isNfc: Boolean
        get() = entryType.isNfc

    fun cardType(): CardType = cardType

    fun toPaymentDetailsSource(): PaymentDetailsSource = source

    /** The card type that the SDK is told to go on with. */
    fun toSource(): CardType = cardType

    companion object {
        fun fromPosLinkEntryMode(entryMode: PosLinkEntryMode): EntryMode = when (entryMode) {
            PosLinkEntryMode.CHIP -> CHIP
            PosLinkEntryMode.SWIPE -> MAGSTRIPE
            PosLinkEntryMode.CHIP_FALLBACK_SWIPE -> FALLBACK_MAGSTRIPE
            PosLinkEntryMode.CONTACTLESS -> NFC_CHIP
            PosLinkEntryMode.CONTACTLESS_MAGSTRIPE -> NFC_MAGSTRIPE
            PosLinkEntryMode.MANUAL, PosLinkEntryMode.SCANNER -> MANUAL
            PosLinkEntryMode.UNKNOWN -> UNKNOWN
        }
    }
}
