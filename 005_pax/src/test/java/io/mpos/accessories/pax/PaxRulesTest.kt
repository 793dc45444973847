/*
 * Unit tests, run without a terminal or Robolectric, for the Pax helpers that turn payment-app
 * data into SDK values. They cover entry modes and outcomes, cardholder verification from EMV
 * data, contactless restart rules, amount and track 2 formatting, and version strings. They also
 * cover result codes, models, receipt markup, tip arithmetic and stopping callbacks. Transactions
 * come from transaction() and responses from response(), with only EMV data, entry mode and CVM
 * code varied, and each test checks fixed inputs against expected outputs.
 */
package io.mpos.accessories.pax

import io.mpos.accessories.AccessoryFamily
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.accessories.pax.link.PaxModel
import io.mpos.accessories.pax.obfuscated.BroadPosVersion
import io.mpos.accessories.pax.obfuscated.CallbackStopper
import io.mpos.accessories.pax.obfuscated.EntryMode
import io.mpos.accessories.pax.obfuscated.MposErrorFactory
import io.mpos.accessories.pax.obfuscated.PaxAccessoryPrinter
import io.mpos.accessories.pax.obfuscated.PaxTippingComponent
import io.mpos.accessories.pax.obfuscated.PayDroidVersion
import io.mpos.accessories.pax.obfuscated.ReceiptRenderer
import io.mpos.accessories.pax.obfuscated.TransactionHelper
import io.mpos.accessories.pax.obfuscated.TransactionOutcome
import io.mpos.accessories.pax.obfuscated.TransactionRules
import io.mpos.accessories.pax.poslink.api.model.CardDetails
import io.mpos.accessories.pax.poslink.api.model.EmvDetails
import io.mpos.accessories.pax.poslink.api.model.PosLinkEntryMode
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors
import io.mpos.accessories.pax.poslink.api.model.PosLinkErrors.PosLinkError
import io.mpos.accessories.pax.poslink.api.model.PosLinkTransactionResponse
import io.mpos.accessories.payment.PaymentAccessoryFeatures
import io.mpos.errors.ErrorType
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.ResourceHandler
import io.mpos.shared.provider.WhitelistAccessory
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.Currency
import io.mpos.transactions.TransactionType
import io.mpos.transactions.receipts.AccessoryPrinter
import io.mpos.transactions.receipts.PrintLayout.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigDecimal
import java.util.EnumSet

class PaxRulesTest {

    /**
     * Builds a fresh charge transaction, 10.00 EUR by default, whose provider whitelists the PAX
     * accessory family with no extra settings.
     */
    private fun transaction(amount: String = "10.00", currency: Currency = Currency.EUR) = DefaultTransaction(
        BigDecimal(amount), currency, TransactionType.CHARGE,
        DefaultProvider(ResourceHandler(listOf(WhitelistAccessory(AccessoryFamily.PAX, emptyMap(), null, null, null)))))

    /**
     * Every response carries result code "000000", message "OK", the same masked card, service
     * code 201 and expiry 1228. Only the EMV data, the entry mode and the terminal's CVM code
     * change.
     */
    private fun response(emvData: String, entryMode: PosLinkEntryMode = PosLinkEntryMode.CONTACTLESS, cvm: String? = null) =
        PosLinkTransactionResponse("000000", "OK", entryMode, CardDetails("476173******0119", "201", "1228", "TEST/CARD"),
            EmvDetails(emvData, "0", "", "", null, null, "0"), cvm)

    /**
     * Applies the response to a new transaction as an NFC chip read and returns the detailed
     * verification the helper stored in its payment details.
     */
    private fun cvmOf(emvData: String, cvm: String? = null): PaymentDetailsCustomerVerificationDetailed {
        val transaction = transaction()
        TransactionHelper().applyTransactionResponse(transaction, EntryMode.NFC_CHIP, response(emvData, cvm = cvm))
        return transaction.paymentDetails.customerVerificationDetailed
    }

    @Test
    fun entryModesAndOutcomesOfThePaymentApp() {
        // Each line checks one mapping: contactless becomes the NFC_ICC source, contactless
        // magstripe counts as NFC, chip fallback swipe counts as magstripe, and chip counts as
        // EMV.
        assertEquals(PaymentDetailsSource.NFC_ICC, EntryMode.fromPosLinkEntryMode(PosLinkEntryMode.CONTACTLESS).toPaymentDetailsSource())
        assertTrue(EntryMode.fromPosLinkEntryMode(PosLinkEntryMode.CONTACTLESS_MAGSTRIPE).entryType.isNfc)
        assertEquals(CardType.MAGSTRIPE, TransactionHelper().cardTypeForEntryMode(PosLinkEntryMode.CHIP_FALLBACK_SWIPE))
        assertEquals(CardType.EMV, EntryMode.fromPosLinkEntryMode(PosLinkEntryMode.CHIP).toSource())
        // Outcomes are read from an index string. " 2", with a leading space, still parses, while
        // "3" has no outcome and throws.
        assertEquals(listOf(TransactionOutcome.Approved, TransactionOutcome.Declined, TransactionOutcome.OnlineAuthorize),
            listOf("0", "1", " 2").map { TransactionOutcome.fromIndexString(it) })
        assertThrows(IllegalArgumentException::class.java) { TransactionOutcome.fromIndexString("3") }
    }

    @Test
    fun contactlessCardholderVerification() {
        // a plaintext PIN reported on a phone is the customer's device verification
        assertEquals(PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE, cvmOf("4F07A00000000410109F3403010002"))
        // Visa: the card's transaction qualifiers tell the CVM when the CVM results do not
        assertEquals(PaymentDetailsCustomerVerificationDetailed.ONLINE_PIN, cvmOf("4F07A00000000310109F6C028000"))
        // Differs from the line above only in its trailing value, and the expected method changes
        // with it.
        assertEquals(PaymentDetailsCustomerVerificationDetailed.SIGNATURE, cvmOf("4F07A00000000310109F6C024000"))
        // Discover: no CVM in the card's results leaves the terminal's CVM code
        assertEquals(PaymentDetailsCustomerVerificationDetailed.SIGNATURE, cvmOf("4F07A00000015230109F53020000", "6"))
        assertEquals(PaymentDetailsCustomerVerificationDetailed.UNKNOWN, cvmOf("4F07A00000015230109F53028000", "6"))
    }

    @Test
    fun contactlessRestartRules() {
        val helper = TransactionHelper()
        // This data is used twice: it is eligible under the Mastercard-family rule but not under
        // the Interac rule.
        val mastercardAac = "4F07A00000000410109F270100"
        assertTrue(TransactionRules.isMastercardFamilyEligible(transaction(), mastercardAac, helper))
        // Changing only the last two characters of that data makes the Mastercard-family rule
        // fail.
        assertFalse(TransactionRules.isMastercardFamilyEligible(transaction(), "4F07A00000000410109F270180", helper))
        assertTrue(TransactionRules.isInteracEligible(transaction(), "4F07A00000027710109F270100", helper))
        assertFalse(TransactionRules.isInteracEligible(transaction(), mastercardAac, helper))
        val visa = transaction()
        helper.applyTransactionResponse(visa, EntryMode.NFC_CHIP, response("4F07A0000000031010"))
        // With the same Visa transaction, the result turns on the message text: "Declined" counts
        // as a declined tap and "Restart" does not.
        assertTrue(TransactionRules.isVisaTapDeclined(visa, null, "Declined"))
        assertFalse(TransactionRules.isVisaTapDeclined(visa, null, "Restart"))
    }

    @Test
    fun amountsInTheCurrencysMinorUnitAndMaskedTrack2() {
        val helper = TransactionHelper()
        // Amounts are written in minor units with no separator: 12.34 EUR gives 1234, while 500
        // JPY stays 500 because the yen has no minor digits.
        assertEquals("1234", helper.getFormattedAmount(transaction("12.34")))
        assertEquals("500", helper.getFormattedAmount(transaction("500", Currency.JPY)))
        // A transaction with no cashback is written as "0".
        assertEquals("0", helper.getFormattedCashback(transaction()))
        // The masked PAN keeps its digits with each * turned into X, followed by D, the expiry
        // reordered from 1228 to 2812, service code 201 and X padding. The expected string is 37
        // characters long.
        assertEquals("476173XXXXXX0119D2812201XXXXXXXXXXXXX", helper.maskTrack2("476173******0119", "1228", "201"))
        // A two-character expiry can't be reordered this way, and the result is null.
        assertEquals(null, helper.maskTrack2("476173******0119", "28", "201"))
    }

    @Test
    fun versionsOfBroadPosAndPayDroid() {
        assertTrue(BroadPosVersion.parse("V1.03.05_20210415") > BroadPosVersion.parse("V1.03.04_20210204"))
        // Two strings that share only the part after the underscore are expected to be equal, so
        // the numbers before it don't decide equality here.
        assertEquals(BroadPosVersion.parse("V9.99.99_20210204"), BroadPosVersion.parse("V1.03.04_20210204"))
        // Without the leading V and the underscore suffix, the string is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { BroadPosVersion.parse("1.03.04") }
        // compareWith reports the order by its sign. A newer build is above this minimum, and a
        // string that differs only in its trailing part, with a lower value there, is below it.
        val minimum = PayDroidVersion.parse("PayDroid_7.1.2_Aquarius_V02.5.10_20200408")
        assertTrue(PayDroidVersion.parse("PayDroid_10.0_Sagittarius_V10.1.17_20211206").compareWith(minimum) > 0)
        assertTrue(PayDroidVersion.parse("PayDroid_7.1.2_Aquarius_V02.5.10_20200101").compareWith(minimum) < 0)
        // A string without the PayDroid layout throws.
        assertThrows(IllegalArgumentException::class.java) { PayDroidVersion.parse("Android 10") }
    }

    @Test
    fun resultCodesOfThePaymentApp() {
        // The same code maps by message: "ABORTED BY USER" gives USER_ABORTED, and any other text
        // gives the plain ABORTED.
        assertEquals(PosLinkError.USER_ABORTED, PosLinkErrors.lookup("100002", "ABORTED BY USER"))
        assertEquals(PosLinkError.ABORTED, PosLinkErrors.lookup("100002", "anything"))
        // With a null code, the message alone still selects the error.
        assertEquals(PosLinkError.PRINTER_OUT_OF_PAPER, PosLinkErrors.lookup(null, "printer out of paper"))
        // An unknown code gives UNKNOWN rather than throwing.
        assertEquals(PosLinkError.UNKNOWN, PosLinkErrors.lookup("999999", "?"))
        // The factory turns a printer result code and message into the matching SDK error type,
        // and turns a declined PosLink error into a general transaction error.
        assertEquals(ErrorType.ACCESSORY_COMPONENT_PRINTER_COVER_OPEN, MposErrorFactory.fromResultCode("200001", "PRINTER COVER OPEN").errorType)
        assertEquals(ErrorType.TRANSACTION_ERROR, MposErrorFactory.fromPosLinkError(PosLinkError.DECLINED, null, null).errorType)
    }

    @Test
    fun modelsAndWhatTheyHave() {
        // One model reports an embedded printer. A lowercase name is resolved through the
        // resolver, and that model has no embedded printer.
        assertTrue(PaxModel.PaxModelLookup.forModel("A920").hasFeature(PaymentAccessoryFeatures.PRINTER_EMBEDDED))
        assertFalse(PaxModel.resolver.resolve("a80").hasFeature(PaymentAccessoryFeatures.PRINTER_EMBEDDED))
        // Given every interface and null as the second argument, this model keeps only ICC and
        // NFC.
        assertEquals(EnumSet.of(ActiveInterface.ICC, ActiveInterface.NFC),
            PaxModel.A77.filterActiveInterfaces(EnumSet.allOf(ActiveInterface::class.java), null))
        // A name that isn't a known model throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { PaxModel.PaxModelLookup.forModel("Pixel 7") }
    }

    @Test
    fun receiptTextWrapsAndAlignsLabelsAndValues() {
        // Three sections render into one markup string, each starting with its alignment and size
        // tags.
        val printed = ReceiptRenderer(PaxAccessoryPrinter()).render(listOf(
            Section.Text.Paragraph(listOf("Kaffeehaus am Markt"), Section.Text.TextStyle(AccessoryPrinter.Size.LARGE), AccessoryPrinter.Align.CENTER),
            Section.Text.LabelValue(listOf(Section.Text.LabelValueWithStyle("Amount") to Section.Text.LabelValueWithStyle("12.34 EUR"))),
            Section.Barcode(Section.Barcode.Type.QRCODE, "tx-42"),
        ))
        // The paragraph becomes [center][big], the label and value pair becomes [left][normal]
        // label [right] value, and the QR code sits inside [barcode 5 200] tags. Lines are joined
        // with newlines.
        assertEquals("[center][big]Kaffeehaus am Markt\n[left][normal]Amount[right]12.34 EUR\n[barcode 5 200]tx-42[/barcode]", printed)
        // "a " twenty times plus "b" makes 41 characters in 21 words, printed large.
        val wrapped = ReceiptRenderer(PaxAccessoryPrinter()).render(listOf(Section.Text.Paragraph(listOf("a ".repeat(20) + "b"),
            Section.Text.TextStyle(AccessoryPrinter.Size.LARGE))))
        // After tags are removed and the ends trimmed, the first line holds 13 words (25
        // characters) and the second holds the other 8 (15 characters). The space at the break is
        // dropped, so 25 + 15 + 1 = 41.
        assertEquals(listOf(25, 15), wrapped.replace(Regex("\\[[a-z]+]"), "").trim().split("\n").map { it.length })
    }

    @Test
    fun tipFromWhatTheCardholderKeys() {
        val amount = BigDecimal("20.00")
        // 15 % of 20.00 is 3.00.
        assertEquals(CommonResult.Success(TipResult.Accept(BigDecimal("3.00"))),
            PaxTippingComponent.tipOf(BigDecimal("15"), TippingParameters.PercentageChoice(listOf(BigDecimal(15))), amount))
        // A zero entry for a total gives Cancel rather than a tip, even with the flag that lets
        // zero default to the transaction amount set to true.
        assertEquals(CommonResult.Success(TipResult.Cancel),
            PaxTippingComponent.tipOf(BigDecimal.ZERO, TippingParameters.BasicTippingParameters.Total(isZeroAmountDefaultsToTransactionAmount = true), amount))
        // A 5.00 tip is above the maximum of 20 % of 20.00, which is 4.00, so an error comes back
        // instead of a tip.
        val above = PaxTippingComponent.tipOf(BigDecimal("5.00"),
            TippingParameters.BasicTippingParameters.Normal(maxTipAmount = AmountOrPercentage.Percentage(BigDecimal(20))), amount)
        // The error inside CommonResult.Error is cast to MposError to read its type.
        assertEquals(ErrorType.PARAMETER_INVALID, ((above as CommonResult.Error).error as io.mpos.errors.MposError).errorType)
    }

    /**
     * Callback interface for the stopper test; createStoppable receives it as Finish::class.java
     * together with the target.
     */
    interface Finish {
        fun onFinish(result: String)
    }

    @Test
    fun aStoppedCallbackDropsTheLaterCalls() {
        val calls = mutableListOf<String>()
        // createStoppable wraps the target and returns the wrapped callback together with its
        // stopper.
        val stoppable = CallbackStopper.createStoppable(object : Finish {
            override fun onFinish(result: String) {
                calls += result
            }
        }, Finish::class.java)
        (stoppable.callback as Finish).onFinish("first")
        // After stop, calls on the wrapped callback no longer reach the target.
        stoppable.stopper.stop()
        (stoppable.callback as Finish).onFinish("second")
        // Only the call made before stop was recorded.
        assertEquals(listOf("first"), calls)
    }
}
