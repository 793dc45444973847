/*
 * Extends the amount template command by adding an online PIN flags item that marks the PIN as
 * already entered. The superclass then builds the APDU.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.specs.iso7816.ApduCommand;

import java.math.BigDecimal;
import java.util.EnumSet;

public final class PreEnteredPinCommand extends AmountTemplateCommand {

    public PreEnteredPinCommand(BigDecimal amount, CurrencyWrapper transactionCurrency, boolean automaticGratuityEnabled, boolean showFormattedDecimalSeparator, String languageIndex) {
        super(amount, transactionCurrency, automaticGratuityEnabled, showFormattedDecimalSeparator, languageIndex);
    }

    @Override
    public final ApduCommand toApdu() {

        OnlinePinFlags onlinePinFlags = OnlinePinFlags.combine(EnumSet.of(OnlinePinFlags.OnlinePinFlag.PIN_ALREADY_ENTERED));

        // The flag is added before delegating to super.toApdu, so it is already in the inherited
        // template when the superclass builds its result.
        this.template.addItem(onlinePinFlags);

        return super.toApdu();
    }
}
