/*
 * Builds the APDU that sends a transaction amount to the terminal: toApdu appends amount, currency
 * and display items to a TLV template, then serializes the template as the command data. The
 * useFormatInfo flag chooses between two display setups: one derived from the currency's format
 * info, or a fixed right-of-amount code display with an optional label.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.shared.transactions.CurrencyFormatSide
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.getFormatInfo
import io.mpos.specs.bertlv.ConstructedTlv
import io.mpos.specs.iso7816.ApduCommand
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand
import java.math.BigDecimal

internal open class AmountTemplateCommand(
    private val amount: BigDecimal,
    private val currency: CurrencyWrapper,
    private val roundingEnabled: Boolean,
    private val useFormatInfo: Boolean,
    private val currencyLabel: String?,
) : VipaCommand {

    /**
     * Subclasses can reach this field and may put items in it before toApdu runs; toApdu appends
     * to whatever the field holds and serializes all of it.
     */
    @JvmField
    protected var template: ConstructedTlv = TagMpiVipaTemplateCommand()

    override fun toApdu(): ApduCommand {
        val amountStr = currency.formatAmount(amount)
        // The currency number and exponent are sent as plain decimal text, so an exponent of 2
        // becomes "2".
        val isoNumberStr = String.format("%d", currency.isoNumber)
        val exponentStr = String.format("%d", currency.exponent)

        template.addItem(AuthorisedAmount.fromString(amountStr))
        template.addItem(CurrencyCode.fromString(isoNumberStr))
        template.addItem(CurrencyExponent.fromString(exponentStr))
        template.addItem(MessageDispositionCode.fromByte(0x01))
        template.addItem(MessageDispositionFlag.fromBoolean(roundingEnabled))

        if (useFormatInfo) {
            val formatInfo = getFormatInfo(currency, amount)
            val formattedAmount = formatInfo.component2()
            val side = formatInfo.component3()

            val position = if (side == CurrencyFormatSide.LEFT) {
                OnlinePinCurrencyPosition.CurrencyPosition.TO_LEFT_OF_AMOUNT
            } else {
                OnlinePinCurrencyPosition.CurrencyPosition.TO_RIGHT_OF_AMOUNT
            }
            template.addItem(OnlinePinCurrencyPosition.fromPosition(position))

            // Currency text longer than one character is shown as a code, separated by a space
            val spaceSeparated = formattedAmount.length > 1
            // For example, a one-character text gives symbol display with NO_SPACE, while a
            // three-character text gives code display with SPACE.
            val currencyDisplay = if (spaceSeparated) {
                OnlinePinCurrency.CurrencyDisplay.CURRENCY_CODE_DISPLAY
            } else {
                OnlinePinCurrency.CurrencyDisplay.CURRENCY_SYMBOL_DISPLAY
            }
            template.addItem(OnlinePinCurrency.fromDisplay(currencyDisplay))

            val spacingEnum = if (spaceSeparated) {
                OnlinePinCurrencySpacing.Spacing.SPACE
            } else {
                OnlinePinCurrencySpacing.Spacing.NO_SPACE
            }
            template.addItem(OnlinePinCurrencySpacing.fromSpacing(spacingEnum))
        } else {
            template.addItem(OnlinePinCurrencyPosition.fromPosition(OnlinePinCurrencyPosition.CurrencyPosition.TO_RIGHT_OF_AMOUNT))
            template.addItem(OnlinePinCurrency.fromDisplay(OnlinePinCurrency.CurrencyDisplay.CURRENCY_CODE_DISPLAY))
            // The label is sent only on this path, and only when it is not null.
            if (currencyLabel != null) {
                template.addItem(MessageDispositionName.fromString(currencyLabel))
            }
        }

        val data = template.serialize()
        // The header bytes are fixed, so only the serialized template differs from one amount to
        // another.
        return ApduCommand(0xDE.toByte(), 0xD6.toByte(), 0x02.toByte(), 0x00.toByte(), data)
    }
}
