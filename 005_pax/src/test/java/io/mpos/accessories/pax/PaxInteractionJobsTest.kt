/*
 * Runs the card-data and tipping jobs of a connected Pax accessory from start to finish, with test
 * classes playing the app's screens and answering their prompts at once with fixed values. Each
 * test gets an accessory from the terminal rule and registers a screens object through a weak
 * reference. It then asks a component for data and blocks on a CompletableFuture until the job
 * reports. Card-data jobs report through a listener that puts the success, abort or failure value
 * into the future; the tip job runs as a coroutine turned into a future.
 */
package io.mpos.accessories.pax

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.DefaultCardData
import io.mpos.accessories.components.interaction.EbtInteraction
import io.mpos.accessories.components.interaction.ExpiryDate
import io.mpos.accessories.components.interaction.GenericInteraction
import io.mpos.accessories.components.interaction.GiftCardInteraction
import io.mpos.accessories.components.interaction.InteractionComponent
import io.mpos.accessories.components.interaction.MotoComponent
import io.mpos.accessories.components.interaction.MotoInteraction
import io.mpos.accessories.components.interaction.ScreenCoordinates
import io.mpos.accessories.components.interaction.SecureKeyboardAction
import io.mpos.accessories.components.interaction.callbacks.SkippableReturn
import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn
import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour
import io.mpos.accessories.components.interaction.moto.MotoType
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.accessories.components.interaction.tipping.TippingInteraction
import io.mpos.accessories.pax.obfuscated.PaxEbtComponent
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.SecureFieldUiConfiguration
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.Currency
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import io.mpos.transactions.parameters.TransactionParameters
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Robolectric runs the accessory's Android code on the JVM. JUnit 4 builds a new instance of this
 * class for each test, so the screens objects and the kept list below start fresh every time.
 */
@RunWith(RobolectricTestRunner::class)
class PaxInteractionJobsTest {

    /**
     * Each test starts from terminal.connected(), and the keyed settings that some tests make with
     * terminal.set come before that call.
     */
    @get:Rule
    val terminal = PaxTerminalRule()

    /** The app's screens: the secure keyboard's accept ends the card number and CVV screens, whichever comes first. */
    abstract class SecureKeyboard : GenericInteraction {
        // A keyboard action that arrived while no screen was waiting for one; onAction consumes
        // it.
        private var action: SecureKeyboardAction? = null
        // A screen's continuation waiting for the next keyboard action; it is set only when no
        // action was stored.
        private var waiting: ((SecureKeyboardAction) -> Unit)? = null

        // Both sides lock the same object, so an action and a waiter are never both left stored by
        // a race between the keyboard and a screen.
        @Synchronized
        override fun secureKeyboardActionTriggered(action: SecureKeyboardAction) {
            // Hands the action to a waiting screen, clearing the slot before the call so the
            // answer can start the next wait, or else stores it. For example, an AbortInput that
            // comes before processPanInput is kept, and that screen then resumes Aborted at once.
            waiting?.let { waiting = null; it(action) } ?: run { this.action = action }
        }

        @Synchronized
        protected fun onAction(answer: (SecureKeyboardAction) -> Unit) {
            // Consumes a stored action at once or parks the answer. Only one of each is held, so a
            // second action that arrives before any wait replaces the first.
            action?.let { action = null; answer(it) } ?: run { waiting = answer }
        }

        // A fixed rectangle for the card number field; it resumes immediately without waiting for
        // the keyboard.
        override fun prepareForPanInput(callback: Continuation<ScreenCoordinates>) = callback.resume(ScreenCoordinates(0, 300, 720, 100))
        // The card number screen ends on the next keyboard action: AbortInput resumes Aborted, and
        // any other action resumes Accepted.
        override fun processPanInput(callback: Continuation<ValueReturn<Unit>>) =
            onAction { callback.resume(if (it == SecureKeyboardAction.AbortInput) ValueReturn.Aborted else ValueReturn.Accepted(Unit)) }
        override fun panInputLengthChanged(length: Int) {}
        // Any keyboard action accepts the CVV; the action's kind isn't looked at.
        protected fun cvvAccepted(callback: Continuation<SkippableReturn>) = onAction { callback.resume(SkippableReturn.Accepted) }
    }

    /**
     * One object plays both the mail or telephone order screens and the gift card screens, and
     * every prompt answers at once with a fixed value.
     */
    class Screens : SecureKeyboard(), MotoInteraction, GiftCardInteraction {
        override fun collectOrderType(callback: Continuation<ValueReturn<MotoType>>) = callback.resume(ValueReturn.Accepted(MotoType.MAIL_ORDER))
        override fun collectPostCode(secure: Boolean, callback: Continuation<SkippableValueReturn<String>>) = callback.resume(SkippableValueReturn.Accept("10115"))
        override fun collectStreetNumber(secure: Boolean, callback: Continuation<SkippableValueReturn<String>>) = callback.resume(SkippableValueReturn.Skip)
        /**
         * The MOTO card data test expects this expiry back as 0329 in the card data.
         */
        override fun collectExpiryDate(callback: Continuation<ValueReturn<ExpiryDate>>) = callback.resume(ValueReturn.Accepted(ExpiryDate(2029, 3)))
        override fun prepareForCvvInput(secure: Boolean, callback: Continuation<ScreenCoordinates>) = callback.resume(ScreenCoordinates(0, 420, 720, 100))
        override fun processCvvInput(callback: Continuation<SkippableReturn>) = cvvAccepted(callback)
        override fun cvvInputLengthChanged(length: Int, isTextInput: Boolean) {}
        override fun showConfirmationScreen(transactionAmount: String, basketAmount: String?, callback: Continuation<ValueReturn<Unit>>) =
            callback.resume(ValueReturn.Accepted(Unit))
        /**
         * No secure field styling is supplied: the prompt resumes Aborted.
         */
        override fun collectSecureFieldUiConfiguration(callback: Continuation<ValueReturn<SecureFieldUiConfiguration>>) = callback.resume(ValueReturn.Aborted)
        override fun reviewMotoData(cardData: CardData, formattedCardNumber: String?, formattedBillingAddress: String?, callback: Continuation<ValueReturn<Unit>>) =
            callback.resume(ValueReturn.Accepted(Unit))
        override fun collectGiftcardExtendedAccountNumber(secure: Boolean, callback: Continuation<SkippableValueReturn<String>>) =
            callback.resume(SkippableValueReturn.Accept("4012345678901"))
    }

    /**
     * EBT prompts answer with Result values instead of ValueReturn. The expiry "0927" is what
     * ebtCardDataWithTheExpiryOfTheAppsScreen expects in the card data.
     */
    class EbtScreens : SecureKeyboard(), EbtInteraction {
        override fun collectSecureFieldUiConfiguration(callback: Continuation<ValueReturn<SecureFieldUiConfiguration>>) = callback.resume(ValueReturn.Aborted)
        override fun collectExpiryDate(callback: Continuation<Result<String?>>) = callback.resume(Result.success("0927"))
        override fun collectVoucherNumber(callback: Continuation<Result<String?>>) = callback.resume(Result.success("V1"))
        override fun collectAuthorizationCode(callback: Continuation<Result<String?>>) = callback.resume(Result.success("A1"))
        override fun reviewEbtCardData(cardData: CardData, cardMask: String, lastFourDigits: String, callback: Continuation<Result<Unit>>) =
            callback.resume(Result.success(Unit))
    }

    /** The screens, kept for the accessory's weak reference. */
    private val screens = Screens()
    /**
     * Held for the same reason as screens, for the EBT job.
     */
    private val ebtScreens = EbtScreens()

    /**
     * Puts whichever outcome the job reports into done: CardData on success, AbortReason on abort,
     * MposError on failure. Tests tell these apart by type. A CompletableFuture completes only
     * once, so a second report would be ignored.
     */
    private fun cardDataListener(done: CompletableFuture<Any?>) = object : AskForCardDataListener {
        override fun success(cardData: CardData) {
            done.complete(cardData)
        }

        override fun aborted(reason: AbortReason) {
            done.complete(reason)
        }

        override fun failure(error: MposError) {
            done.complete(error)
        }
    }

    /**
     * Connects, registers screens as the MOTO interaction before the component is asked, then
     * blocks until the listener completes the future. The result is a CardData, an AbortReason or
     * an MposError.
     */
    private fun motoCardData(parameters: AskForCardDataParameters): Any? {
        val accessory = terminal.connected()
        accessory.setMotoInteraction(WeakReference(screens))
        val done = CompletableFuture<Any?>()
        (accessory.getAccessoryComponent(AccessoryComponentType.MOTO) as MotoComponent).askForCardDataWithParameters(parameters, cardDataListener(done))
        return PaxTerminalRule.await(done)
    }

    @Test
    fun motoCardDataHasTheTypedCardEncryptedWithTheExpiry() {
        // The behaviour lambda ignores both of its arguments and returns MANDATORY for every
        // field.
        val card = motoCardData(AskForCardDataParameters(true, TransactionWorkflowType.MOTO, TransactionType.CHARGE, MotoType.MAIL_ORDER) { _, _ -> MotoInputBehaviour.MANDATORY })
            as DefaultCardData
        // Joins the masked account number, the expiry and the length of sredData into one string,
        // so one assertion checks all three. 541333******0011 keeps the first six and the last
        // four digits.
        assertEquals("541333******0011 0329 64", "${card.accountNumber} ${card.expiryDate} ${card.sredData.length}")
    }

    @Test
    fun motoCardDataAbortedOnTheSecureKeyboard() {
        // Set before connected(). The test expects the job to end through the listener's aborted
        // callback, so the future holds an AbortReason instead of card data.
        terminal.set("manual.entry", "abort")
        assertEquals(AbortReason.USER_ABORTED,
            motoCardData(AskForCardDataParameters(true, TransactionWorkflowType.MOTO, TransactionType.CHARGE, null) { _, _ -> MotoInputBehaviour.DISABLED }))
    }

    @Test
    fun giftCardNumberOnTheSecureKeyboard() {
        // A 16-digit number. The expected masked form keeps its first six and last four digits and
        // replaces the six between them with *.
        terminal.set("manual.pan", "6037991234567890")
        val accessory = terminal.connected()
        accessory.setGiftCardInteraction(WeakReference(screens))
        val done = CompletableFuture<Any?>()
        (accessory.getAccessoryComponent(AccessoryComponentType.INTERACTION) as InteractionComponent).askForCardDataWithParameters(
            AskForCardDataParameters(true, TransactionWorkflowType.GIFT_CARD, TransactionType.CHARGE, null, null), cardDataListener(done))
        assertEquals("603799******7890", (PaxTerminalRule.await(done) as DefaultCardData).accountNumber)
    }

    @Test
    fun ebtCardDataWithTheExpiryOfTheAppsScreen() {
        val accessory = terminal.connected()
        accessory.setEbtInteraction(WeakReference(ebtScreens))
        val done = CompletableFuture<Any?>()
        (accessory.getAccessoryComponent(AccessoryComponentType.EBT) as PaxEbtComponent).askForCardDataWithParameters(
            AskForCardDataParameters(true, TransactionWorkflowType.EBT, TransactionType.CHARGE, null, null), cardDataListener(done))
        // The expiry comes from EbtScreens.collectExpiryDate unchanged.
        assertEquals("0927", (PaxTerminalRule.await(done) as CardData).expiryDate)
    }

    /**
     * Registers a tip screen that answers with entry, then asks for a tip on a 20.00 EUR
     * transaction and blocks for the CommonResult that askForTip returns.
     */
    private fun tip(accessory: PaxPaymentAccessory, parameters: TippingParameters, entry: BigDecimal?): Any? {
        accessory.setTippingInteraction(WeakReference(tipScreen(entry)))
        val tipping = accessory.getAccessoryComponent(AccessoryComponentType.TIPPING) as TippingAccessoryComponent
        @Suppress("OPT_IN_USAGE")
        val result = GlobalScope.async(start = CoroutineStart.UNDISPATCHED) {
            tipping.askForTip(parameters, TransactionParameters(BigDecimal("20.00"), Currency.EUR))
        }.asCompletableFuture()
        return PaxTerminalRule.await(result)
    }

    /**
     * Keeps each tip screen strongly reachable, since the accessory holds only a weak reference to
     * it.
     */
    private val screensKept = mutableListOf<TippingInteraction>()

    /**
     * The screen ignores its first two arguments and resumes straight away with entry, which may
     * be null.
     */
    private fun tipScreen(entry: BigDecimal?) = TippingInteraction { _, _, callback -> callback.resume(entry) }.also { screensKept += it }

    @Test
    fun tipFromTheTotalTheCardholderKeys() {
        val accessory = terminal.connected()
        // The cardholder keys a total of 23.00 on the 20.00 transaction, and the expected tip is
        // the difference, 3.00.
        assertEquals(CommonResult.Success(TipResult.Accept(BigDecimal("3.00"))),
            tip(accessory, TippingParameters.BasicTippingParameters.Total(), BigDecimal("23.00")))
    }
}
