package io.mpos.accessories.components.interaction.tipping

import java.math.BigDecimal

sealed class TipResult {

    /** The cardholder gave this tip. */
    data class Accept(val amount: BigDecimal) : TipResult()

    /** The cardholder gave no tip. */
    object Cancel : TipResult()
}
