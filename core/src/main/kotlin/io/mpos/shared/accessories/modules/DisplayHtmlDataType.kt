package io.mpos.shared.accessories.modules

import io.mpos.transactions.Currency
import java.math.BigDecimal

/**
 * What a styled screen shows: text laid out by a generic page, or one of the standard pages of a payment, with the
 * amount it is about.
 */
sealed class DisplayHtmlDataType {

    object GenericType : DisplayHtmlDataType()

    sealed class StandardType(val currency: Currency?, val amount: BigDecimal?) : DisplayHtmlDataType() {

        class Processing(currency: Currency?, amount: BigDecimal?) : StandardType(currency, amount)

        class PresentCard(currency: Currency?, amount: BigDecimal?) : StandardType(currency, amount)

        class RemoveCard(currency: Currency?, amount: BigDecimal?, val removeCardText: String? = null) : StandardType(currency, amount)

        sealed class ResultType(currency: Currency?, amount: BigDecimal?) : StandardType(currency, amount) {

            class Approved(currency: Currency?, amount: BigDecimal?) : ResultType(currency, amount)

            class Declined(currency: Currency?, amount: BigDecimal?) : ResultType(currency, amount)
        }
    }
}
