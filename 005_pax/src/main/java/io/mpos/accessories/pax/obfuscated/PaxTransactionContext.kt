/*
 * Bundles the state of one transaction: the accessory, the transaction, an enabled flag, the
 * processing behaviors and NFC attempt counts. The Android context, payment details, config and
 * POSLink instance are read through the accessory, the transaction or PosLinkApiWrapper on every
 * access rather than stored. The entry mode starts as UNKNOWN and setEntryMode lets it be chosen
 * only once. Choosing CHIP also marks a card as present on the accessory.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.PosLinkApiWrapper
import io.mpos.shared.provider.ProcessingOptions
import android.content.Context
import io.mpos.accessories.pax.PaxPaymentAccessory
import io.mpos.logger.logError
import io.mpos.paymentdetails.PaymentDetails
import io.mpos.shared.transactions.DefaultTransaction
import java.util.EnumSet

open class PaxTransactionContext internal constructor(val accessory: PaxPaymentAccessory,
                                                 val transaction: DefaultTransaction,
                                                 val enabled: Boolean,
                                                 val behaviors: EnumSet<ProcessingOptions.Behavior>,
                                                 val nfcAttempts: IntArray) {


    val context: Context
        get() = accessory.context

    val paymentDetails: PaymentDetails
        get() = transaction.paymentDetails

    internal val config: BroadPosConfigManager
        get() = accessory.config

    /**
     * UNKNOWN means not yet chosen; setEntryMode only accepts a new value while the mode is still
     * UNKNOWN.
     */
    internal var entryMode: EntryMode = EntryMode.UNKNOWN

    /** The POSLink library through which the transaction reaches the payment app. */
    val posLink
        get() = PosLinkApiWrapper.posLink()

    private val tag: String = "PaxTransactionContext"

    internal constructor (
            accessory: PaxPaymentAccessory,
            transaction: DefaultTransaction,
            enabled: Boolean,
            behaviors: EnumSet<ProcessingOptions.Behavior>
    ) : this(accessory, transaction, enabled, behaviors, intArrayOf())

    /**
     * Java callers see this method as setEntryModeOnce.
     */
    @JvmName("setEntryModeOnce")
    internal fun setEntryMode(value: EntryMode) {
        // The first value set from UNKNOWN wins. Example: after CHIP, setting CHIP again does
        // nothing, and setting another mode is logged and dropped. Setting UNKNOWN leaves the mode
        // still open.
        if (entryMode == EntryMode.UNKNOWN) {
            entryMode = value
            if (value == EntryMode.CHIP) {
                accessory.setCardPresent(true)
            }
        } else if(entryMode != value) {
            logError(tag, "Attempt to change entryMode from $entryMode to $value BLOCKED!")
        }
    }
}
