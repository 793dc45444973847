/*
 * Runs card, PIN, interaction, status, tipping and MOTO jobs through a MiuraPaymentAccessory
 * connected by MiuraReaderRule. Each test sets reader settings, before connect or between jobs, to
 * choose the card, keys, PIN and amounts the reader answers with; later jobs on the same module
 * see the changed settings. Callbacks can arrive on other threads, so they go into a blocking
 * queue, and next() takes them one at a time. MiuraReaderRule.heard builds a listener of the given
 * type that hands a line such as "success" to the lambda.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.components.input.AskForTipListener2;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.components.input.parameters.AskForTipParameters;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.components.interaction.MotoComponent;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.InteractionParameters;
import io.mpos.accessories.components.interaction.tipping.TipResult;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.modules.MiuraCardProcessingModule;
import io.mpos.accessories.miura.modules.MiuraInteractionModule;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.CommonResult;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ResourceHandler;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Rule;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The card jobs through the real accessory and the Miura reader stand-in: each listener callback is written down
 * as a line, and the test reads the lines in order.
 */
public class MiuraCardJobsTest {

    /**
     * JUnit runs the rule around each test. reader.settings and reader.standIn() reach the reader
     * it runs, and reader.connect() gives the connected accessory.
     */
    @Rule
    public final MiuraReaderRule reader = new MiuraReaderRule();

    /**
     * One queue per test instance; the order of its lines is the order in which the callbacks ran.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    private String next() throws InterruptedException {
        // poll gives null when no line came within 10 s.
        String event = events.poll(10, TimeUnit.SECONDS);
        if (event == null) {
            // Failing here, instead of waiting with take, turns a missing callback into a test
            // failure with a message.
            throw new AssertionError("no callback");
        }
        return event;
    }

    private MiuraCardProcessingModule cards(String... settings) throws Exception {
        // Reads the arguments as key and value pairs; for example ("card.type", "magstripe") sets
        // one setting. An odd count throws at settings[i + 1]. The settings are set before
        // connect, so the first job already sees them.
        for (int i = 0; i < settings.length; i += 2) {
            reader.settings.setProperty(settings[i], settings[i + 1]);
        }
        // The card processing module is cast to the Miura module these tests drive.
        return (MiuraCardProcessingModule) reader.connect().getCardProcessingModule();
    }

    private static DefaultTransaction transaction(String amount, String currency) {
        // The provider lists one whitelisted accessory of the MIURA_MPI family, with VISA mapped
        // to an identifier.
        WhitelistAccessory miura = new WhitelistAccessory(AccessoryFamily.MIURA_MPI, Map.of(PaymentDetailsScheme.VISA, "VISA0001"), null, null, null);
        return new DefaultTransaction(new BigDecimal(amount), Currency.valueOf(currency), TransactionType.CHARGE,
                new DefaultProvider(new ResourceHandler(Collections.singletonList(miura))));
    }

    private static String tag(TlvObject[] tags, int tag) {
        // Finds the first primitive TLV with this tag in the array and gives its value as hex, or
        // null when the tag is absent. For example, tag 0x9F02 of the first chip transaction below
        // gives 000000001234 for 12.34 EUR.
        PrimitiveTlv found = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(tag), tags);
        return found == null ? null : ByteHelper.toHexShortString(found.getValue());
    }

    private CardProcessingDetectCardListener detectListener() {
        // Each callback becomes one line: "detected ...", "cancel <reason>" or "failure <error>".
        return new CardProcessingDetectCardListener() {
            @Override
            public void success(Accessory accessory, CardType cardType, MagstripeInformation magstripe) {
                // A chip detection has no magstripe data, so the line is just the type, as in
                // "detected EMV". A swipe adds masked track 2, SRED data and KSN, which the swipe
                // test splits apart.
                events.add("detected " + cardType + (magstripe == null ? "" : " " + magstripe.getMaskedTrack2() + " " + magstripe.getSredData() + " " + magstripe.getSredKSN()));
            }

            @Override
            public void cancel(Accessory accessory, CancelReason reason) {
                events.add("cancel " + reason);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                events.add("failure " + error);
            }
        };
    }

    /**
     * Writes down each callback; goes online with the host's answer (approve or not), or aborts there.
     */
    private CardProcessingStartTransactionListener transactionListener(MiuraCardProcessingModule cards, Boolean hostApproves) {
        // Each callback adds a line named after it, so a test can follow the transaction's steps
        // in order.
        return new CardProcessingStartTransactionListener() {
            @Override
            public boolean continueAfterIdentification(Accessory accessory, DefaultTransaction transaction) {
                IccInformation card = new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getIccInformation();
                // The line reads "identification <scheme> <masked PAN> <cardholder name>".
                events.add("identification " + transaction.getPaymentDetails().getScheme() + " " + card.getMaskedAccountNumber() + " " + card.getCardholderName());
                // Returning true lets the transaction go on after the card is identified.
                return true;
            }

            @Override
            public void identified(Accessory accessory, DefaultTransaction transaction) {
                events.add("identified");
            }

            @Override
            public void onlineAuthorization(Accessory accessory, DefaultTransaction transaction) {
                TlvObject[] arqc = new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataArqc();
                // Logs three ARQC tags as hex. The tests compare the first two and use the last,
                // the cryptogram, to tell two transactions apart.
                events.add("online " + tag(arqc, 0x9F27) + " " + tag(arqc, 0x9F02) + " " + tag(arqc, 0x9F26));
                // With null the transaction is aborted instead: the abort gives its own "abort
                // ..." line, and no ARPC is set.
                if (hostApproves == null) {
                    cards.abortTransaction(transaction, MiuraReaderRule.heard(CardProcessingAbortTransactionListener.class, line -> events.add("abort " + line)));
                    return;
                }
                // The host's answer is the bytes of a two-character response code, "00" to approve
                // and "05" otherwise, wrapped as the only TLV of the ARPC.
                String code = hostApproves ? "00" : "05";
                new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).setDataArpc(new TlvObject[]{
                        TagAuthorisationResponseCode.wrap(new PrimitiveTlv(TagAuthorisationResponseCode.TAG_BYTES, code.getBytes()))});
                // The reader's reply comes back as a "continue ..." line before the final approved
                // or declined line.
                cards.continueTransactionWithOnlineAuthorization(transaction, true,
                        MiuraReaderRule.heard(CardProcessingContinueTransactionListener.class, line -> events.add("continue " + line)));
            }

            @Override
            public void approved(Accessory accessory, DefaultTransaction transaction) {
                // Logs the payment details source and tag 9F27 of the TC data, as in "approved ICC
                // 40".
                events.add("approved " + transaction.getPaymentDetails().getSource() + " " + tag(new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataTc(), 0x9F27));
            }

            @Override
            public void declined(Accessory accessory, DefaultTransaction transaction) {
                // For a decline, tag 9F27 comes from the AAC data.
                events.add("declined " + tag(new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataAac(), 0x9F27));
            }

            @Override
            public void alternativeCard(Accessory accessory, DefaultTransaction transaction, CardType cardType, MagstripeInformation magstripe) {
                // The masked track 2 is added only when the reader hands over magstripe data.
                events.add("alternative " + cardType + (magstripe == null ? "" : " " + magstripe.getMaskedTrack2()));
            }

            @Override
            public void cancel(Accessory accessory, DefaultTransaction transaction, CancelReason reason) {
                events.add("cancel " + reason);
            }

            @Override
            public void emvError(Accessory accessory, DefaultTransaction transaction, EmvErrorType type, FallbackStatus fallback) {
                // Only the error type is logged; the fallback status is left out.
                events.add("emvError " + type);
            }

            @Override
            public void failure(Accessory accessory, DefaultTransaction transaction, MposError error) {
                events.add("failure " + error);
            }
        };
    }

    @Test
    public void detectsTheInsertedChip() throws Exception {
        // With no card settings the reader reports an inserted chip, as the expected "detected
        // EMV" shows.
        cards().detectCardOnInterface(EnumSet.of(ActiveInterface.ICC, ActiveInterface.MAGSTRIPE), false, detectListener());
        assertEquals("detected EMV", next());
    }

    @Test
    public void detectsTheSwipeWithMaskedTrackAndSredData() throws Exception {
        cards("card.type", "magstripe", "card.pan", "5413330089020011", "card.expiry", "2807")
                .detectCardOnInterface(EnumSet.of(ActiveInterface.MAGSTRIPE), false, detectListener());
        // The parts are [0] "detected", [1] the type, [2] masked track 2, [3] SRED data as hex and
        // [4] the KSN.
        String[] swipe = next().split(" ");
        assertEquals("MAGSTRIPE", swipe[1]);
        // The masked PAN keeps the first six and last four digits of 5413330089020011, followed by
        // '=' and the expiry set above.
        assertTrue(swipe[2], swipe[2].startsWith(";541333******0011=2807"));
        // 39 characters fill five 8-byte blocks, 40 bytes, which is 80 hex digits.
        assertEquals(80, swipe[3].length()); // track 2 with its sentinels, 39 characters, encrypted in 8-byte blocks
        assertTrue(swipe[4].startsWith("FFFF9876543210E"));
    }

    @Test
    public void detectionEndsWhenTheCardholderCancelsOrOptsOut() throws Exception {
        // Both detections use the same module; only the key setting changes between them.
        MiuraCardProcessingModule cards = cards("card.type", "none", "key", "CANCEL");
        cards.detectCardOnInterface(EnumSet.of(ActiveInterface.ICC), true, detectListener());
        assertEquals("cancel USER_CANCELED", next());
        // A setting changed after connect takes effect on the next job, so the same call now ends
        // with the OK key and gives USER_OPTED_OUT.
        reader.settings.setProperty("key", "OK");
        cards.detectCardOnInterface(EnumSet.of(ActiveInterface.ICC), true, detectListener());
        assertEquals("cancel USER_OPTED_OUT", next());
    }

    @Test
    public void chipTransactionGoesOnlineAndEndsAsTheHostSays() throws Exception {
        MiuraCardProcessingModule cards = cards();
        // Default settings give a chip card, and true makes the host approve.
        cards.startTransaction(transaction("12.34", "EUR"), transactionListener(cards, true), 1);
        assertEquals("identification VISA 476173******0119 DOE/JANE", next());
        String online = next();
        // 9F27 is 80, and 9F02 holds the amount in minor units, 12.34 EUR as 000000001234; the
        // cryptogram follows the last space.
        assertTrue(online, online.startsWith("online 80 000000001234 "));
        assertEquals("continue success", next());
        assertEquals("approved ICC 40", next());

        cards.startTransaction(transaction("12.35", "EUR"), transactionListener(cards, false), 2);
        // Skips the second transaction's identification line.
        next();
        String other = next();
        // The cryptograms, the text after the last space, must differ between the two
        // transactions.
        assertNotEquals(online.substring(online.lastIndexOf(' ')), other.substring(other.lastIndexOf(' ')));
        assertEquals("continue success", next());
        // After the host's "05" the card declines, with 9F27 of the AAC at 00.
        assertEquals("declined 00", next());
    }

    @Test
    public void cardDeclinesOffline() throws Exception {
        // With card.decision set to decline, the card declines without going online: the line
        // after identification is already the decline.
        MiuraCardProcessingModule cards = cards("card.decision", "decline");
        cards.startTransaction(transaction("50.00", "USD"), transactionListener(cards, true), 1);
        // Skips the identification line.
        next();
        assertEquals("declined 00", next());
    }

    @Test
    public void transactionWithoutChipIsCancelled() throws Exception {
        MiuraCardProcessingModule cards = cards("card.type", "magstripe");
        cards.startTransaction(transaction("5.00", "EUR"), transactionListener(cards, true), 1);
        // A swiped card in a chip transaction ends it as CARD_REMOVED.
        assertEquals("cancel CARD_REMOVED", next());
        // card.type stays magstripe; with the CANCEL key set, the same start ends as USER_CANCELED
        // instead.
        reader.settings.setProperty("key", "CANCEL");
        cards.startTransaction(transaction("5.00", "EUR"), transactionListener(cards, true), 1);
        assertEquals("cancel USER_CANCELED", next());
    }

    @Test
    public void contactlessTransactionAndTheOtherInterfaces() throws Exception {
        MiuraCardProcessingModule cards = cards("card.type", "contactless");
        EnumSet<ActiveInterface> others = EnumSet.of(ActiveInterface.ICC, ActiveInterface.MAGSTRIPE);
        // The contactless start also takes the other interfaces the reader may offer.
        cards.startNFCTransaction(transaction("7.50", "GBP"), others, transactionListener(cards, true));
        // Unlike the chip transaction, no identification line comes first; 7.50 GBP appears as
        // 000000000750 in 9F02.
        assertTrue(next().startsWith("online 80 000000000750 "));
        assertEquals("continue success", next());
        // The approved source is NFC_ICC instead of ICC.
        assertEquals("approved NFC_ICC 40", next());

        reader.settings.setProperty("card.type", "magstripe");
        cards.startNFCTransaction(transaction("7.50", "GBP"), others, transactionListener(cards, true));
        // A swipe during a contactless start ends with the alternativeCard callback and the
        // default card's masked track 2.
        assertTrue(next().startsWith("alternative MAGSTRIPE ;476173******0119="));
    }

    @Test
    public void abortedTransactionThenTheCardIsRemoved() throws Exception {
        // card.removal.ms sets how long after the abort the reader reports the card as taken out.
        MiuraCardProcessingModule cards = cards("card.removal.ms", "1500");
        // Timing starts before the transaction, so the measured time covers the whole transaction
        // as well as the removal delay.
        long start = System.nanoTime();
        cards.startTransaction(transaction("9.99", "CHF"), transactionListener(cards, null), 1);
        // Skips the identification and online lines; the online callback starts the abort because
        // hostApproves is null.
        next();
        next();
        assertEquals("abort success", next());
        // The removal listener comes from heard and adds "removal <line>".
        cards.detectCardRemoval(MiuraReaderRule.heard(CardProcessingRemoveCardListener.class, line -> events.add("removal " + line)));
        assertEquals("removal success", next());
        // The bound is 1.45 s, 50 ms under the 1500 ms setting.
        assertTrue("the removal waits for the card taken out, 1.5 s after the abort", System.nanoTime() - start >= 1_450_000_000L);
    }

    private String requestPin(MiuraCardProcessingModule cards, boolean allowBypass) throws Exception {
        DefaultTransaction transaction = transaction("20.00", "EUR");
        // The PIN request needs the swipe's MagstripeInformation, so the helper waits for the
        // detection result first. Its cancel and failure callbacks do nothing, so a failed swipe
        // shows up as a timeout at get.
        CompletableFuture<MagstripeInformation> swiped = new CompletableFuture<>();
        cards.detectCardOnInterface(EnumSet.of(ActiveInterface.MAGSTRIPE), false, new CardProcessingDetectCardListener() {
            @Override
            public void success(Accessory accessory, CardType cardType, MagstripeInformation magstripe) {
                swiped.complete(magstripe);
            }

            @Override
            public void cancel(Accessory accessory, CancelReason reason) {
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
            }
        });
        // Source, scheme and magstripe data make the transaction a VISA swipe before the PIN is
        // asked for.
        transaction.getPaymentDetails().setSource(PaymentDetailsSource.MAGNETIC_STRIPE);
        transaction.getPaymentDetails().setScheme(PaymentDetailsScheme.VISA);
        new PaymentDetailsMagstripeWrapper(transaction.getPaymentDetails()).setMagstripeInformation(swiped.get(10, TimeUnit.SECONDS));
        cards.requestPIN(transaction, allowBypass, new CardProcessingRequestPINListener() {
            @Override
            public void success(Accessory accessory, DefaultTransaction transaction, byte[] pinBlock, String pinKsn) {
                // The line reads "<PIN block as hex> <KSN>".
                events.add(ByteHelper.toHexShortString(pinBlock) + " " + pinKsn);
            }

            @Override
            public void cancel(Accessory accessory, DefaultTransaction transaction) {
                events.add("cancel");
            }

            @Override
            public void bypass(Accessory accessory, DefaultTransaction transaction) {
                events.add("bypass");
            }

            @Override
            public void failure(Accessory accessory, DefaultTransaction transaction, MposError error) {
                events.add("failure " + error);
            }
        });
        // Returns only the first line the PIN request produced.
        return next();
    }

    @Test
    public void onlinePinGivesBlockAndKsnOrCancelOrBypass() throws Exception {
        MiuraCardProcessingModule cards = cards("card.type", "magstripe");
        String first = requestPin(cards, false);
        // 16 hex digits make an 8-byte PIN block, and the KSN of the first request ends in A00001.
        assertTrue(first, first.matches("[0-9A-F]{16} FFFF9876543210A00001"));
        reader.settings.setProperty("pin", "98765");
        String other = requestPin(cards, false);
        // The second request's KSN ends in A00002, and the new PIN gives a different block.
        assertTrue(other.endsWith("A00002"));
        assertNotEquals(first.substring(0, 16), other.substring(0, 16));
        // pin.entry stays set for the later requests; bypass is reported because allowBypass is
        // true.
        reader.settings.setProperty("pin.entry", "bypass");
        assertEquals("bypass", requestPin(cards, true));
        reader.settings.setProperty("pin.entry", "cancel");
        assertEquals("cancel", requestPin(cards, true));
    }

    @Test
    public void confirmationKeyAndCreditDebitSelection() throws Exception {
        // Connects with the settings as they stand; key and account are set later, before each
        // request.
        MiuraPaymentAccessory accessory = reader.connect();
        MiuraInteractionModule interaction = (MiuraInteractionModule) accessory.getInteractionModule();
        InteractionConfirmationListener confirmation = new InteractionConfirmationListener() {
            @Override
            public void success(Accessory accessory, InteractionResult result) {
                events.add("confirmation " + result);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                events.add("failure " + error);
            }
        };
        reader.settings.setProperty("key", "CANCEL");
        // The confirmation is requested before the key feed is attached, yet the expected order is
        // attach, then key, then the confirmation result.
        interaction.requestConfirmation(confirmation);
        attachKeyFeed(accessory);
        assertEquals("keys attached", next());
        assertEquals("key CANCEL", next());
        assertEquals("confirmation CANCEL", next());

        reader.settings.setProperty("key", "OK");
        // The account setting picks what the selection answers; debit gives DEBIT.
        reader.settings.setProperty("account", "debit");
        interaction.requestCreditDebitSelection(new InteractionCreditDebitSelectionListener() {
            @Override
            public void success(Accessory accessory, TransactionActionCreditDebitSelectionResponse.Type type) {
                events.add("account " + type);
            }

            @Override
            public void aborted(Accessory accessory) {
                events.add("aborted");
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                events.add("failure " + error);
            }
        });
        assertEquals("account DEBIT", next());
    }

    private void attachKeyFeed(MiuraPaymentAccessory accessory) {
        // The feed's success adds "keys attached", and each key press then adds "key <event>".
        accessory.getStatusModule().attachToKeyPressedUpdates(new AccessoryKeyUpdateListener() {
            @Override
            public void success(Accessory accessory) {
                events.add("keys attached");
            }

            @Override
            public void update(Accessory accessory, AccessoryKeyEvent event) {
                events.add("key " + event);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                events.add("failure " + error);
            }
        });
    }

    @Test
    public void statusFeedsGetBatteryCardKeyAndPinEvents() throws Exception {
        MiuraPaymentAccessory accessory = reader.connect();
        // The battery feed's first answer and each later update are logged in the same form.
        accessory.getStatusModule().attachToBatteryStatusUpdates(new AccessoryBatteryStatusUpdateListener() {
            @Override
            public void success(Accessory accessory, AccessoryBatteryState state, int level) {
                events.add("battery " + state + " " + level);
            }

            @Override
            public void update(Accessory accessory, AccessoryBatteryState state, int level) {
                events.add("battery " + state + " " + level);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                events.add("failure " + error);
            }
        });
        // The first report after attaching gives the reader's starting battery state and level.
        assertEquals("battery CHARGING 73", next());
        // Each change on the running reader sends an update. Two changes give two lines, and the
        // first still shows the old level.
        reader.standIn().change("battery.status", "unplugged");
        reader.standIn().change("battery.level", "41");
        assertEquals("battery UNPLUGGED 73", next());
        assertEquals("battery UNPLUGGED 41", next());
        // The card feed's success adds only "cards attached"; card events come later as "card
        // <event>".
        accessory.getStatusModule().attachToCardStatusUpdates(new AccessoryCardStatusUpdateListener() {
            @Override
            public void success(Accessory accessory, AccessoryCardEvent event) {
                events.add("cards attached");
            }

            @Override
            public void update(Accessory accessory, AccessoryCardEvent event) {
                events.add("card " + event);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                events.add("failure " + error);
            }
        });
        assertEquals("cards attached", next());
        attachKeyFeed(accessory);
        assertEquals("keys attached", next());
        // Right after the key feed is attached, a key event comes in as OK.
        assertEquals("key OK", next());
        accessory.getStatusModule().attachToPinUpdates(new AccessoryPinUpdateListener() {
            // The PIN feed's success adds no line, so the next expected line comes from the
            // transaction.
            @Override
            public void success(Accessory accessory) {
            }

            @Override
            public void update(Accessory accessory, AccessoryPinEvent event, int digits) {
                events.add("pin " + event + " " + digits);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                events.add("failure " + error);
            }
        });
        // With offline PIN and 1111, the PIN feed reports one DIGITS_CHANGED per digit, 1 to 4,
        // then INCORRECT with -1 as the digit count.
        reader.settings.setProperty("card.cvm", "offline-pin");
        reader.settings.setProperty("pin", "1111");
        MiuraCardProcessingModule cards = (MiuraCardProcessingModule) accessory.getCardProcessingModule();
        cards.startTransaction(transaction("1.00", "EUR"), transactionListener(cards, true), 1);
        String event = next();
        if (event.startsWith("card ")) {
            event = next(); // the card feed may report the insertion first
        }
        assertTrue(event, event.startsWith("identification"));
        for (int digits = 1; digits <= 4; digits++) {
            assertEquals("pin DIGITS_CHANGED " + digits, next());
        }
        assertEquals("pin INCORRECT -1", next());
        // Skips three more lines of the transaction unchecked, up to the card feed's removal
        // event.
        next();
        next();
        next();
        // The card feed reports the removal after the offline PIN transaction.
        assertEquals("card REMOVED", next());
    }

    @Test
    public void interactionEventsFollowTheOfflinePinEntry() throws Exception {
        // Set before connect. No pin setting is given, so the PIN entered here is reported as
        // PIN_OK.
        reader.settings.setProperty("card.cvm", "offline-pin");
        MiuraPaymentAccessory accessory = reader.connect();
        // The feed's success adds "interaction attached", and each event adds its name and PIN
        // digit count.
        accessory.getStatusModule().attachToInteractionEventsUpdates(new AccessoryInteractionUpdateEventListener() {
            @Override
            public void success(Accessory accessory) {
                events.add("interaction attached");
            }

            @Override
            public void update(Accessory accessory, AccessoryInteractionUpdateEvent event, int pinDigits) {
                events.add(event + " " + pinDigits);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                events.add("failure " + error);
            }
        });
        assertEquals("interaction attached", next());
        MiuraCardProcessingModule cards = (MiuraCardProcessingModule) accessory.getCardProcessingModule();
        cards.startTransaction(transaction("1.00", "EUR"), transactionListener(cards, true), 1);
        assertTrue(next().startsWith("identification"));
        for (int digits = 1; digits <= 4; digits++) {
            assertEquals("PIN_DIGITS_CHANGED " + digits, next());
        }
        // After the four digit events, PIN_OK carries -1 as its digit count.
        assertEquals("PIN_OK -1", next());
    }

    @Test
    public void componentsAskForNumberConfirmationCardAndTip() throws Exception {
        // With magstripe set, the card read at the end of this test is a swipe.
        reader.settings.setProperty("card.type", "magstripe");
        MiuraPaymentAccessory accessory = reader.connect();
        reader.settings.setProperty("number", "4250");
        InteractionComponent interaction = (InteractionComponent) accessory.getAccessoryComponent(AccessoryComponentType.INTERACTION);
        // numberFormat(4, 2) makes the keyed digits 4250 read as 42.50, with two digits after the
        // point.
        interaction.askForNumber(new InteractionParameters.Builder().askForNumber(InteractionPrompt.ENTER_AMOUNT).numberFormat(4, 2).build(), new AskForNumberListener() {
            @Override
            public void success(String number) {
                events.add("number " + number);
            }

            @Override
            public void failure(MposError error) {
                events.add("failure " + error);
            }
        });
        assertEquals("number 42.50", next());
        // With no key setting the confirmation answers OK.
        interaction.askForConfirmation(new InteractionParameters.Builder().askForConfirmation(new String[]{"Pay?"}).build(), new AskForConfirmationListener() {
            @Override
            public void success(ConfirmationKey key) {
                events.add("confirmation " + key);
            }

            @Override
            public void failure(MposError error) {
                events.add("failure " + error);
            }
        });
        assertEquals("confirmation OK", next());

        // The same listener serves both tip requests below.
        TippingAccessoryComponent tipping = (TippingAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.TIPPING);
        AskForTipListener2 tip = new AskForTipListener2() {
            @Override
            public void success(BigDecimal amount) {
                events.add("tip " + amount);
            }

            @Override
            public void aborted() {
                events.add("tip aborted");
            }

            @Override
            public void failure(MposError error) {
                events.add("failure " + error);
            }
        };
        reader.settings.setProperty("tip.percent", "15");
        tipping.askForTip(new AskForTipParameters.Builder(new BigDecimal("20.00"), Currency.EUR).build(), tip);
        // 15 % of 20.00 is 3.00; BigDecimal's text keeps two decimals only because the amount has
        // scale 2.
        assertEquals("tip 3.00", next());
        reader.settings.remove("tip.percent"); // the cardholder accepts the suggested tip shown
        // With no percent set, the suggested 2.50 comes back as the tip.
        tipping.askForTip(new AskForTipParameters.Builder(new BigDecimal("20.00"), Currency.NOK).suggestedAmount(new BigDecimal("2.50")).build(), tip);
        assertEquals("tip 2.50", next());

        ((CardComponent) accessory.getAccessoryComponent(AccessoryComponentType.CARD)).readCard(new ReadCardParameters(false), new ReadCardListener() {
            @Override
            public void success(CardDetails details) {
                events.add("card " + ((DefaultCardDetails) details).getMagstripeInformation().getMaskedTrack2());
            }

            @Override
            public void aborted() {
                events.add("read aborted");
            }

            @Override
            public void failure(MposError error) {
                events.add("failure " + error);
            }
        });
        // readCard gives the swiped card's masked track 2, with its expiry after the '='.
        assertTrue(next().startsWith("card ;476173******0119=2512"));
    }

    @Test
    public void theNewerTippingKeysTheTipInThroughTheInteractionComponent() throws Exception {
        reader.settings.setProperty("tip.percent", "15");
        TippingAccessoryComponent tipping = (TippingAccessoryComponent) reader.connect().getAccessoryComponent(AccessoryComponentType.TIPPING);
        // askForTip here is a suspend function; runBlocking passes it the continuation and waits
        // for its result.
        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> tipping.askForTip(
                new TippingParameters.BasicTippingParameters.Normal(), new TransactionParameters(new BigDecimal("20.00"), Currency.EUR), continuation));
        // The result is Success holding an Accept of 15 % of 20.00.
        assertEquals(new CommonResult.Success<>(new TipResult.Accept(new BigDecimal("3.00"))), result);
    }

    @Test
    public void motoComponentTakesTheCardDataTypedOnTheReaderOrItsCancel() throws Exception {
        // The MOTO component is the one cast from the connected accessory's components.
        MotoComponent moto = (MotoComponent) reader.connect().getAccessoryComponent(AccessoryComponentType.MOTO);
        AskForCardDataListener listener = new AskForCardDataListener() {
            @Override
            public void success(CardData card) {
                events.add(card.getAccountNumber() + " " + card.getExpiryDate() + " " + card.getCvv());
            }

            @Override
            public void aborted(AbortReason reason) {
                events.add("aborted " + reason);
            }

            @Override
            public void failure(MposError error) {
                events.add("failure " + error);
            }
        };
        // card.pan set after connect is used by the next card data request.
        reader.settings.setProperty("card.pan", "5413330089020011");
        moto.askForCardDataWithParameters(new AskForCardDataParameters(false), listener);
        // The line has three space-separated parts. The first is the encrypted card data as hex:
        // 25 characters round up to 32 bytes, four 8-byte blocks, which is 64 hex digits.
        String[] card = next().split(" ");
        assertEquals(64, card[0].length()); // PAN=MMYY=CVV, 25 characters, encrypted in 8-byte blocks
        // The second and third parts, a KSN and the masked PAN, are checked together.
        assertEquals("FFFF9876543210E00001 541333******0011", card[1] + " " + card[2]);
        reader.settings.setProperty("key", "CANCEL");
        moto.askForCardDataWithParameters(new AskForCardDataParameters(false), listener);
        // The CANCEL key ends the request as USER_ABORTED.
        assertEquals("aborted USER_ABORTED", next());
    }

    @Test
    public void aSecondTipRequestWhileOneRunsIsRefusedToItsOwnCaller() throws Exception {
        reader.settings.setProperty("tip.percent", "15");
        TippingAccessoryComponent tipping = (TippingAccessoryComponent) reader.connect().getAccessoryComponent(AccessoryComponentType.TIPPING);
        // Both requests start back to back, so the first is still waiting at the reader when the
        // second arrives.
        tipping.askForTip(new AskForTipParameters.Builder(new BigDecimal("20.00"), Currency.EUR).build(), tipListener("first"));
        tipping.askForTip(new AskForTipParameters.Builder(new BigDecimal("20.00"), Currency.EUR).build(), tipListener("second"));
        // The second caller gets ACCESSORY_BUSY at once, before the first request finishes with
        // its tip of 3.00.
        assertEquals("second failure ACCESSORY_BUSY", next());
        assertEquals("first tip 3.00", next());
    }

    private AskForTipListener2 tipListener(String name) {
        // Each line starts with the listener's name, so the test can tell which request a callback
        // belongs to.
        return new AskForTipListener2() {
            @Override
            public void success(BigDecimal amount) {
                events.add(name + " tip " + amount);
            }

            @Override
            public void aborted() {
                events.add(name + " tip aborted");
            }

            @Override
            public void failure(MposError error) {
                // Only the error type is logged, so the line can be compared as a fixed text.
                events.add(name + " failure " + error.getErrorType());
            }
        };
    }
}
