/*
 * Runs the payment accessory's card, PIN, interaction, tipping and barcode jobs end to end against
 * the terminal of VipaTerminalRule, whose settings properties decide how it answers: card type,
 * decision, keys and choices. Each test connects, starts a job whose listener turns every callback
 * into a line of text, waits for that line through await, and compares it with the expected
 * outcome. The transaction helper acts as both caller and host, deciding at identification, DCC
 * and online authorisation from its host argument. A setting changed partway through a test
 * affects only the jobs that follow it.
 */
package io.mpos.accessories.vipa;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.barcode.BarcodeAccessoryComponent;
import io.mpos.accessories.components.barcode.BarcodeDetails;
import io.mpos.accessories.components.barcode.BarcodeScanMode;
import io.mpos.accessories.components.barcode.BarcodeScanTriggerType;
import io.mpos.accessories.components.barcode.StartScanListener;
import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.components.interaction.MotoComponent;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.InteractionParameters;
import io.mpos.accessories.components.interaction.tipping.TipResult;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.vipa.modules.VipaCardProcessingModule;
import io.mpos.errors.MposError;
import io.mpos.shared.CommonResult;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardProcessingTrait;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.accessories.modules.listener.LanguageSelectionListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.DccStatus;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Rule;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import static io.mpos.accessories.vipa.VipaTerminalRule.await;
import static io.mpos.accessories.vipa.VipaTerminalRule.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The card, transaction and interaction jobs through the real accessory and the terminal stand-in.
 */
public class VipaCardJobsTest {

    /**
     * JUnit makes a new test instance for every test, so every test gets a new rule with fresh
     * settings; connect builds the accessory over its terminal.
     */
    @Rule
    public final VipaTerminalRule terminal = new VipaTerminalRule();

    @Test
    public void detectsTheCardAndItsRemoval() throws Exception {
        // The terminal reports the card's removal 1000 ms later, and the timing check below relies
        // on that delay.
        terminal.settings.setProperty("card.removal.ms", "1000");
        VipaPaymentAccessory accessory = terminal.connect();
        VipaCardProcessingModule cards = (VipaCardProcessingModule) accessory.getCardProcessingModule();
        // No traits; only the ICC and magstripe interfaces are active, and an inserted card gives
        // just "ICC" because no magstripe data comes with it.
        assertEquals("ICC", detect(cards, EnumSet.noneOf(CardProcessingTrait.class)));
        assertTrue(accessory.isCardPresent());
        long start = System.nanoTime();
        // heard builds a listener of the given class that passes a line of text to done; a
        // finished removal gives "success".
        assertEquals("success", VipaTerminalRule.<String>await(done -> cards.detectCardRemoval(heard(CardProcessingRemoveCardListener.class, done::complete), false)));
        // The 950 ms bound leaves 50 ms of slack below the 1 s setting, for differences in clocks
        // and timing.
        assertTrue("the removal waits for the card taken out, 1 s later", System.nanoTime() - start >= 950_000_000L);
    }

    @Test
    public void detectsASwipeOrTheCardholderOptingOut() throws Exception {
        terminal.settings.setProperty("card.type", "swipe");
        VipaPaymentAccessory accessory = terminal.connect();
        VipaCardProcessingModule cards = (VipaCardProcessingModule) accessory.getCardProcessingModule();
        String swipe = detect(cards, EnumSet.noneOf(CardProcessingTrait.class));
        // The pattern checks track 2 with the six middle digits of the account number masked and
        // the data after "=2812" left open, then the KSN, whose last digit is left open as any
        // digit.
        assertTrue(swipe, swipe.matches("MAGSTRIPE ;476173\\*{6}0119=2812\\d+\\? FFFF9876543210E0000\\d"));
        // With the Enter key pressed and the opt-out trait set, detection ends in a cancel with
        // USER_OPTED_OUT instead of a card.
        terminal.settings.setProperty("key", "enter");
        assertEquals("cancel USER_OPTED_OUT", detect(cards, EnumSet.of(CardProcessingTrait.OPT_OUT_AVAILABLE)));
    }

    private static String detect(VipaCardProcessingModule cards, EnumSet<CardProcessingTrait> traits) throws Exception {
        // A card gives its type, or its type, clear track 2 and KSN for a swipe; a cancel or
        // failure gives its reason.
        return await(done -> cards.detectCardOnInterface(EnumSet.of(ActiveInterface.ICC, ActiveInterface.MAGSTRIPE), traits, new CardProcessingDetectCardListener() {
            @Override
            public void success(Accessory a, CardType cardType, MagstripeInformation magstripe) {
                done.complete(magstripe == null ? cardType.toString() : cardType + " " + magstripe.getUnencryptedTrack2() + " " + magstripe.getSredKSN());
            }

            @Override
            public void cancel(Accessory a, CancelReason reason) {
                done.complete("cancel " + reason);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                done.complete("failure " + error);
            }
        }));
    }

    @Test
    public void contactTransactionGoesOnlineAndTheHostDecides() throws Exception {
        VipaCardProcessingModule cards = cards();
        // The result holds 9F02, 5F2A and 9F27. 12.34 EUR gives the amount 000000001234 in cents
        // and 0978, the ISO 4217 number for the euro. Under EMV, a cryptogram information of 40 is
        // a TC and 00 is an AAC, which the declined case shows.
        assertEquals("approved 000000001234 0978 40", transaction(cards, charge("12.34", TransactionType.CHARGE), false, "approve"));
        assertEquals("declined 000000009999 0978 00", transaction(cards, charge("99.99", TransactionType.CHARGE), false, "decline"));
    }

    @Test
    public void contactRefundIsApprovedByTheHost() throws Exception {
        // The refund's result holds no TC data, so cryptogram gives an empty text and trim leaves
        // just "approved".
        assertEquals("approved", transaction(cards(), charge("20.00", TransactionType.REFUND), false, "approve"));
    }

    @Test
    public void contactTransactionDecidedOfflineOrStoppedAtIdentification() throws Exception {
        terminal.settings.setProperty("card.decision", "decline");
        VipaCardProcessingModule cards = cards();
        // With the decline setting and no host, the card declines offline: 5.00 appears as
        // 000000000500.
        assertEquals("declined 000000000500 0978 00", transaction(cards, charge("5.00", TransactionType.CHARGE), false, null));
        // The identify host stops at identification, so the result is the masked account number
        // and no cryptogram.
        assertEquals("identified 476173******0119", transaction(cards, charge("5.00", TransactionType.CHARGE), false, "identify"));
    }

    @Test
    public void contactlessWithOnlinePinOnTheTapOrApprovedOffline() throws Exception {
        terminal.settings.setProperty("card.type", "tap");
        terminal.settings.setProperty("card.cvm", "online-pin");
        VipaCardProcessingModule cards = cards();
        DefaultTransaction transaction = charge("7.50", TransactionType.CHARGE);
        // A tap with online PIN reaches online authorisation; the host approves, and that result
        // holds no TC data either.
        assertEquals("approved", transaction(cards, transaction, true, "approve"));
        assertEquals(io.mpos.paymentdetails.PaymentDetailsSource.NFC_ICC, transaction.getPaymentDetails().getSource());
        // The PIN data is 16 characters long, compared as the length of its text.
        assertEquals(16, new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getIccInformation().getPinData().length());
        // With the card now approving offline, the host argument null is never consulted.
        terminal.settings.setProperty("card.decision", "approve");
        DefaultTransaction offline = charge("6.30", TransactionType.CHARGE);
        assertEquals("approved 000000000630 0978 40", transaction(cards, offline, true, null));
        assertEquals(io.mpos.paymentdetails.PaymentDetailsSource.NFC_ICC, offline.getPaymentDetails().getSource());
        assertEquals(io.mpos.paymentdetails.PaymentDetailsScheme.VISA, offline.getPaymentDetails().getScheme());
    }

    @Test
    public void dccChoiceContinuesInTheConvertedCurrency() throws Exception {
        VipaPaymentAccessory accessory = terminal.connect();
        DefaultTransaction transaction = charge("10.00", TransactionType.CHARGE);
        transaction.setDccDetails(new DccDetails(Currency.USD, new BigDecimal("11.20"), "1 EUR = 1.12 USD"));
        // The converted 11.20 USD appears as 000000001120, and 0840 is the ISO 4217 number for the
        // US dollar.
        assertEquals("approved 000000001120 0840 40", transaction((VipaCardProcessingModule) accessory.getCardProcessingModule(), transaction, false, "dcc"));
        // APPLIED is set by dccListener's convertedSelected before the transaction continues.
        assertEquals(DccStatus.APPLIED, transaction.getDccDetails().getStatus());
    }

    @Test
    public void abortEndsTheTransactionWaitingForTheHost() throws Exception {
        // The abort at online authorisation completes with heard's line, which is "success" here.
        assertEquals("abort success", transaction(cards(), charge("5.00", TransactionType.CHARGE), false, "abort"));
    }

    private VipaCardProcessingModule cards() throws Exception {
        return (VipaCardProcessingModule) terminal.connect().getCardProcessingModule();
    }

    private static DefaultTransaction charge(String amount, TransactionType type) {
        // Every transaction is in EUR; only the amount and type vary.
        return new DefaultTransaction(new BigDecimal(amount), Currency.EUR, type, null);
    }

    /**
     * Runs a transaction; at the online authorisation the host approves or declines, or it is aborted; a dcc one
     * takes the cardholder's DCC choice, an identify one stops at the card's identification.
     */
    private String transaction(VipaCardProcessingModule cards, DefaultTransaction transaction, boolean contactless, String host) throws Exception {
        // Contactless adds NFC to ICC, so a tap can be taken alongside an inserted card.
        EnumSet<ActiveInterface> interfaces = contactless ? EnumSet.of(ActiveInterface.ICC, ActiveInterface.NFC) : EnumSet.of(ActiveInterface.ICC);
        // aid -> true allows every application, and no processing behaviour is set; a listener is
        // built for each active interface.
        return await(done -> cards.startTransaction(transaction, false, aid -> true, EnumSet.noneOf(ProcessingOptions.Behavior.class), interfaces,
                activeInterface -> new CardProcessingStartTransactionListener() {
                    @Override
                    public boolean continueAfterIdentification(Accessory a, DefaultTransaction t) {
                        // Only the identify host stops after identification; every other host
                        // continues.
                        return !"identify".equals(host);
                    }

                    @Override
                    public void identified(Accessory a, DefaultTransaction t) {
                        done.complete("identified " + new PaymentDetailsIccWrapper(t.getPaymentDetails()).getIccInformation().getMaskedAccountNumber());
                    }

                    @Override
                    public boolean dccSelection(Accessory a, DefaultTransaction t) {
                        if ("dcc".equals(host)) {
                            // runAsync lets dccSelection return true before the DCC page is shown,
                            // so the module pauses first. A converted choice then continues the
                            // transaction, whose outcome comes through approved; the new future
                            // given to dccListener only collects the other choices, which this
                            // test does not wait for.
                            CompletableFuture.runAsync(() -> ((VipaPaymentAccessory) cards.mAccessory).getInteractionModule().requestDccSelection(t, dccListener(new CompletableFuture<>(),
                                    () -> cards.continueTransactionWithDccSelection(t, continued(done)))));
                        }
                        return "dcc".equals(host);
                    }

                    @Override
                    public void onlineAuthorization(Accessory a, DefaultTransaction t) {
                        // The abort replaces the host's decision, so the transaction never
                        // continues.
                        if ("abort".equals(host)) {
                            cards.abortTransaction(t, heard(CardProcessingAbortTransactionListener.class, line -> done.complete("abort " + line)));
                            return;
                        }
                        boolean approves = !"decline".equals(host);
                        // The host's decision is the status plus an ARPC holding response code 8A,
                        // "00" for approve or "05" for decline, sent as ASCII bytes.
                        t.setStatus(approves ? TransactionStatus.APPROVED : TransactionStatus.DECLINED);
                        new PaymentDetailsIccWrapper(t.getPaymentDetails()).setDataArpc(new TlvObject[]{
                                new PrimitiveTlv(TagAuthorisationResponseCode.TAG_BYTES, (approves ? "00" : "05").getBytes())});
                        // true is the online result; continued reports only a failure, and the
                        // outcome arrives through approved or declined.
                        cards.continueTransactionWithOnlineAuthorization(t, true, continued(done));
                    }

                    @Override
                    public void approved(Accessory a, DefaultTransaction t) {
                        // trim drops the space that cryptogram leaves at the end, and the
                        // separator left when the cryptogram text is empty.
                        done.complete(("approved " + cryptogram(new PaymentDetailsIccWrapper(t.getPaymentDetails()).getDataTc())).trim());
                    }

                    @Override
                    public void declined(Accessory a, DefaultTransaction t) {
                        done.complete(("declined " + cryptogram(new PaymentDetailsIccWrapper(t.getPaymentDetails()).getDataAac())).trim());
                    }

                    @Override
                    public void alternativeCard(Accessory a, DefaultTransaction t, CardType cardType, MagstripeInformation magstripe) {
                        done.complete("alternativeCard " + cardType);
                    }

                    @Override
                    public void cancel(Accessory a, DefaultTransaction t, CancelReason reason) {
                        done.complete("cancel " + reason);
                    }

                    @Override
                    public void emvError(Accessory a, DefaultTransaction t, EmvErrorType type, FallbackStatus fallback) {
                        done.complete("emvError " + type);
                    }

                    @Override
                    public void failure(Accessory a, DefaultTransaction t, MposError error) {
                        done.complete("failure " + error);
                    }
                }));
    }

    /** The amount, currency and cryptogram information of the card's data. */
    private static String cryptogram(TlvObject[] data) {
        // Null when the transaction holds no such data, as in the refund and the online tap.
        if (data == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // Worked example: the amount 9F02, currency 5F2A and cryptogram information 9F27 are each
        // written in hex with a trailing space, giving "000000001234 0978 40 ".
        for (int tag : new int[]{0x9F02, 0x5F2A, 0x9F27}) {
            text.append(ByteHelper.toHexShortString(TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(tag), data).getValue())).append(' ');
        }
        return text.toString();
    }

    private static CardProcessingContinueTransactionListener continued(CompletableFuture<String> done) {
        return new CardProcessingContinueTransactionListener() {
            // Left empty because the result comes through the start listener's approved or
            // declined callbacks.
            @Override
            public void success(Accessory a, DefaultTransaction t) {
            }

            @Override
            public void failure(Accessory a, DefaultTransaction t, MposError error) {
                done.complete("continue failure " + error);
            }
        };
    }

    @Test
    public void onlinePinGivesThePinBlockOrTheReasonThereIsNone() throws Exception {
        VipaCardProcessingModule cards = cards();
        String pin = pin(cards, false);
        // The default PIN gives a 16-hex-digit block and a KSN whose last digit is left open.
        assertTrue(pin, pin.matches("success [0-9A-F]{16} FFFF9876543210A0000\\d"));
        terminal.settings.setProperty("pin", "9876");
        // Characters 8 to 24 are the block after "success "; with the PIN changed to 9876 the
        // block must differ.
        assertTrue(!pin(cards, false).substring(8, 24).equals(pin.substring(8, 24)));
        // Each pin.entry setting must give the callback of the same name; bypass is allowed here,
        // so the bypass can be reported.
        for (String[] entry : new String[][]{{"bypass", "bypass"}, {"cancel", "cancel"}, {"timeout", "timeout"}, {"removed", "cardRemoved"}}) {
            terminal.settings.setProperty("pin.entry", entry[0]);
            assertEquals(entry[1], pin(cards, true));
        }
    }

    private static String pin(VipaCardProcessingModule cards, boolean bypassAllowed) throws Exception {
        DefaultTransaction transaction = charge("20.00", TransactionType.CHARGE);
        // The PIN is asked for on a transaction whose card data is marked as coming from the
        // magnetic stripe.
        transaction.getPaymentDetails().setSource(io.mpos.paymentdetails.PaymentDetailsSource.MAGNETIC_STRIPE);
        return await(done -> cards.requestPIN(transaction, bypassAllowed, new CardProcessingRequestPINListener() {
            @Override
            public void success(PaymentAccessory a, DefaultTransaction t, byte[] pinBlock, byte[] ksn, byte[] macData, byte[] macKsn) {
                done.complete("success " + ByteHelper.toHexShortString(pinBlock) + " " + ByteHelper.toHexShortString(ksn));
            }

            @Override
            public void cancel(PaymentAccessory a, DefaultTransaction t) {
                done.complete("cancel");
            }

            @Override
            public void bypass(PaymentAccessory a, DefaultTransaction t) {
                done.complete("bypass");
            }

            @Override
            public void timeout(PaymentAccessory a, DefaultTransaction t) {
                done.complete("timeout");
            }

            @Override
            public void cardRemoved(PaymentAccessory a, DefaultTransaction t) {
                done.complete("cardRemoved");
            }

            @Override
            public void failure(PaymentAccessory a, DefaultTransaction t, MposError error) {
                done.complete("failure " + error);
            }
        }));
    }

    @Test
    public void cardStatusAndPinEventsAreReported() throws Exception {
        VipaPaymentAccessory accessory = terminal.connect();
        // A thread-safe list, because the listeners may add events from another thread while the
        // test reads them.
        List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        CompletableFuture<String> attached = new CompletableFuture<>();
        accessory.getStatusModule().attachToCardStatusUpdates(new AccessoryCardStatusUpdateListener() {
            @Override
            public void success(Accessory a, AccessoryCardEvent event) {
                events.add("card " + event);
                // The first card event shows that attachment worked; the test waits for it before
                // starting the PIN job.
                attached.complete("attached");
            }

            @Override
            public void update(Accessory a, AccessoryCardEvent event) {
            }

            @Override
            public void failure(Accessory a, MposError error) {
            }
        });
        accessory.getStatusModule().attachToInteractionEventsUpdates(new AccessoryInteractionUpdateEventListener() {
            @Override
            public void success(Accessory a) {
            }

            @Override
            public void failure(Accessory a, MposError error) {
            }

            @Override
            public void update(Accessory a, AccessoryInteractionUpdateEvent event, int pinDigits) {
                events.add(event + " " + pinDigits);
            }
        });
        // Waiting up to 10 s here makes the card event come first, ahead of any PIN event, which
        // the last check needs.
        attached.get(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(pin((VipaCardProcessingModule) accessory.getCardProcessingModule(), false).startsWith("success"));
        // PIN_DIGITS_CHANGED with 0 digits must be among the events, and the card event must be
        // the first one.
        assertTrue(events.toString(), events.contains("PIN_DIGITS_CHANGED 0") && events.get(0).startsWith("card "));
    }

    @Test
    public void selectionsOfTheCardholder() throws Exception {
        VipaPaymentAccessory accessory = terminal.connect();
        // The terminal picks the label "Debit", which comes back as the DEBIT type.
        terminal.settings.setProperty("choice", "Debit");
        assertEquals("DEBIT", VipaTerminalRule.<String>await(done -> accessory.getInteractionModule().requestCreditDebitSelection(new InteractionCreditDebitSelectionListener() {
            @Override
            public void success(Accessory a, TransactionActionCreditDebitSelectionResponse.Type type) {
                done.complete(type.toString());
            }

            @Override
            public void aborted(Accessory a) {
                done.complete("aborted");
            }

            @Override
            public void failure(Accessory a, MposError error) {
                done.complete("failure " + error);
            }
        })));
        terminal.settings.setProperty("choice", "Francais");
        // Of English, German and French, the terminal picks "Francais", which comes back as the
        // locale "fr".
        assertEquals("fr", VipaTerminalRule.<String>await(done -> accessory.getInteractionModule().requestLanguageSelection(List.of(Locale.ENGLISH, Locale.GERMAN, Locale.FRENCH),
                new LanguageSelectionListener() {
                    @Override
                    public void aborted(AbortReason reason) {
                        done.complete("aborted " + reason);
                    }

                    @Override
                    public void onOperationSuccess(Accessory source, Locale locale) {
                        done.complete(locale.toString());
                    }

                    @Override
                    public void onOperationFailure(Accessory source, MposError error) {
                        done.complete("failure " + error);
                    }
                })));
        terminal.settings.setProperty("dcc", "original");
        DefaultTransaction transaction = charge("10.00", TransactionType.CHARGE);
        transaction.setDccDetails(new DccDetails(Currency.USD, new BigDecimal("11.20"), null));
        // next is null because only convertedSelected runs it, and the original choice completes
        // first.
        assertEquals("original", VipaTerminalRule.<String>await(done -> accessory.getInteractionModule().requestDccSelection(transaction, dccListener(done, null))));
    }

    /**
     * Turns each DCC choice into text; a converted choice instead marks the DCC as applied and
     * runs next.
     */
    private static DccSelectionRequestListener dccListener(CompletableFuture<String> done, Runnable next) {
        return new DccSelectionRequestListener() {
            @Override
            public void originalSelected(BaseTransaction t) {
                done.complete("original");
            }

            @Override
            public void convertedSelected(BaseTransaction t) {
                t.getDccDetails().setStatus(DccStatus.APPLIED);
                next.run();
            }

            @Override
            public void timeout(BaseTransaction t) {
                done.complete("timeout");
            }

            @Override
            public void aborted(BaseTransaction t) {
                done.complete("aborted");
            }

            @Override
            public void failure(BaseTransaction t, MposError error) {
                done.complete("failure " + error);
            }
        };
    }

    @Test
    public void numberAndCardDataTyped() throws Exception {
        VipaPaymentAccessory accessory = terminal.connect();
        terminal.settings.setProperty("number", "98765");
        InteractionComponent interaction = (InteractionComponent) accessory.getAccessoryComponent(AccessoryComponentType.INTERACTION);
        // The terminal types 98765, but at most four digits are asked for, and "9876" comes back.
        assertEquals("9876", VipaTerminalRule.<String>await(done -> interaction.askForNumber(new InteractionParameters.Builder()
                .askForNumber(InteractionPrompt.ENTER_ZIPCODE).numberOfDigits((byte) 1, (byte) 4).build(), new AskForNumberListener() {
                    @Override
                    public void success(String number) {
                        done.complete(number);
                    }

                    @Override
                    public void aborted(AbortReason reason) {
                        done.complete("aborted " + reason);
                    }

                    @Override
                    public void failure(MposError error) {
                        done.complete("failure " + error);
                    }
                })));
        MotoComponent moto = (MotoComponent) accessory.getAccessoryComponent(AccessoryComponentType.MOTO);
        // The typed card comes back with its account number masked and the expiry 1228.
        String card = await(done -> moto.askForCardDataWithParameters(new AskForCardDataParameters(true), new AskForCardDataListener() {
            @Override
            public void success(CardData data) {
                done.complete(data.getAccountNumber() + " " + data.getExpiryDate());
            }

            @Override
            public void aborted(AbortReason reason) {
                done.complete("aborted " + reason);
            }

            @Override
            public void failure(MposError error) {
                done.complete("failure " + error);
            }
        }));
        assertEquals("476173******0119 1228", card);
    }

    @Test
    public void tipOfThePercentageChosenAfterConfirmation() throws Exception {
        VipaPaymentAccessory accessory = terminal.connect();
        TippingAccessoryComponent tipping = (TippingAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.TIPPING);
        // 10, 15 and 20 percent of 20.00 are 2.00, 3.00 and 4.00, so the accepted 3.00 is the 15
        // percent choice.
        TippingParameters percentages = new TippingParameters.PercentageChoice(List.of(new BigDecimal(10), new BigDecimal(15), new BigDecimal(20)),
                new TippingParameters.BasicTippingParameters.Normal(), true);
        // runBlocking lets Java call the suspending askForTip: the lambda receives the
        // continuation and passes it on.
        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                tipping.askForTip(percentages, new TransactionParameters(new BigDecimal("20.00"), Currency.EUR), continuation));
        assertEquals(new CommonResult.Success<>(new TipResult.Accept(new BigDecimal("3.00"))), result);
    }

    @Test
    public void barcodesScannedUntilAborted() throws Exception {
        VipaPaymentAccessory accessory = terminal.connect();
        BarcodeAccessoryComponent scanner = (BarcodeAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.BARCODE_SCANNER);
        List<String> scanned = new ArrayList<>();
        // An always-on, continuous scan keeps reporting codes until the listener aborts it after
        // the second code.
        assertEquals("aborted", VipaTerminalRule.<String>await(done -> scanner.startScanner(
                new StartScanParameters(BarcodeScanTriggerType.ALWAYS_ON, true, BarcodeScanMode.CONTINUOUS), twoScansThenAbort(scanner, scanned, () -> { }, done))));
        // Both codes arrive in order, and nothing arrives after the abort.
        assertEquals(List.of("4006381333931", "9780201379624"), scanned);
    }

    // Collects the scanned codes and aborts the scan after the second, ending with the scan's own result
    private static StartScanListener twoScansThenAbort(BarcodeAccessoryComponent scanner, List<String> scanned, Runnable ready, CompletableFuture<String> done) {
        return new StartScanListener() {
            @Override
            public void ready() {
                ready.run();
            }

            @Override
            public void scan(BarcodeDetails barcode) {
                scanned.add(barcode.getData());
                // Aborts on exactly the second code, so the abort is issued once.
                if (scanned.size() == 2) {
                    scanner.abort();
                }
            }

            @Override
            public void failure(MposError error) {
                done.complete("failure " + error);
            }

            @Override
            public void aborted() {
                done.complete("aborted");
            }
        };
    }

    @Test
    public void scanStartedWhileOneRunsIsRefused() throws Exception {
        VipaPaymentAccessory accessory = terminal.connect();
        BarcodeAccessoryComponent scanner = (BarcodeAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.BARCODE_SCANNER);
        StartScanParameters parameters = new StartScanParameters(BarcodeScanTriggerType.ALWAYS_ON, true, BarcodeScanMode.CONTINUOUS);
        CompletableFuture<String> second = new CompletableFuture<>();
        List<String> scanned = new ArrayList<>();
        assertEquals("aborted", VipaTerminalRule.<String>await(done -> scanner.startScanner(parameters,
                twoScansThenAbort(scanner, scanned, () -> scanner.startScanner(parameters, heard(StartScanListener.class, second::complete)), done))));
        assertEquals(List.of("4006381333931", "9780201379624"), scanned);
        // getNow needs the second scan's answer to be there once the first has aborted; "none"
        // would mean it never answered, and the check expects a busy failure.
        assertTrue(second.getNow("none").startsWith("failure DefaultMposError{ACCESSORY_BUSY"));
    }
}
