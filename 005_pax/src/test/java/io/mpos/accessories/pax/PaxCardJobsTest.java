/*
 * Tests drive the PAX accessory's card processing module and card component against the simulated
 * terminal of PaxTerminalRule, whose settings (card.type, card.cvm, card.decision, card.apps,
 * card.pan, pin.entry) choose how the simulated payment app answers. runTransaction starts a
 * transaction with one listener that records each step as a short string in a shared list, answers
 * the application, account, currency conversion and online callbacks the way a caller would, and
 * completes a future with the outcome. The tests compare the whole list, so the order of callbacks
 * is checked as well as the result. Smaller helpers cover the PIN request, card detection with its
 * removal, and the card component's reading.
 */
package io.mpos.accessories.pax;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.accessories.pax.modules.PaxCardProcessingModule;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.InteracAccountType;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardProcessingTrait;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ResourceHandler;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.DccStatus;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static io.mpos.accessories.pax.PaxTerminalRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs under Robolectric so the Android framework classes the accessory uses are available in a
 * plain JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class PaxCardJobsTest {

    /**
     * Gives the simulated terminal; each test changes its settings with set before asking it for a
     * connected accessory.
     */
    @Rule
    public PaxTerminalRule terminal = new PaxTerminalRule();

    /**
     * Builds a EUR charge of the given amount, parsed as a BigDecimal from a string so that an
     * amount such as "12.34" stays exact.
     */
    static DefaultTransaction transaction(String amount) {
        // The provider's resource handler lists a PAX whitelist accessory, matching the accessory
        // family under test.
        WhitelistAccessory pax = new WhitelistAccessory(AccessoryFamily.PAX, Collections.emptyMap(), null, null, null);
        return new DefaultTransaction(new BigDecimal(amount), Currency.EUR, TransactionType.CHARGE,
                new DefaultProvider(new ResourceHandler(Collections.singletonList(pax))));
    }

    /** Runs a transaction; the host approves or declines what goes online, the caller aborts at the application if asked. */
    static List<String> runTransaction(PaxPaymentAccessory accessory, DefaultTransaction transaction, boolean hostApproves, boolean abort) throws Exception {
        // Each call is a complete transaction; the caller chooses the host's decision and whether
        // to abort at the application selection.
        AbstractCardProcessingModule cards = accessory.getCardProcessingModule();
        // Synchronized because callbacks can arrive on other threads, such as the card reading's
        // thread.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // Completed with the outcome, either a string or an MposError; CompletableFuture keeps
        // only the first completion, so an outcome arriving later cannot replace it.
        CompletableFuture<Object> done = new CompletableFuture<>();
        CardProcessingStartTransactionListener listener = new CardProcessingStartTransactionListener() {
            @Override
            public void appSelection(Accessory a, DefaultTransaction t, List<ApplicationInformation> applications) {
                // Records only the first application's name, the one that is then chosen.
                events.add("app " + applications.get(0).getApplicationName());
                // Abort path: the transaction is marked aborted and the modules are reset before
                // the abort is requested, and the method returns without choosing an application.
                if (abort) {
                    Thread reading = Thread.currentThread(); // the card reading's, on which the app's answer to the abort comes
                    t.setStatus(TransactionStatus.ABORTED);
                    accessory.resetModules();
                    cards.abortTransaction(t, new CardProcessingAbortTransactionListener() {
                        @Override
                        public void success(Accessory a, DefaultTransaction t) {
                            events.add("aborted");
                            // Completes the future only after the reading thread has finished, so
                            // any further callback caused by the app's answer to the abort could
                            // win the future first and break the expected list of three events.
                            new Thread(() -> {
                                try {
                                    reading.join();
                                } catch (InterruptedException e) {
                                    // Restores the interrupt flag instead of swallowing it; the
                                    // future is completed either way.
                                    Thread.currentThread().interrupt();
                                }
                                done.complete("answer handled");
                            }).start();
                        }

                        @Override
                        public void failure(Accessory a, DefaultTransaction t, MposError error) {
                            done.complete(error);
                        }
                    });
                    // Without this return the first application would also be chosen after the
                    // abort.
                    return;
                }
                // Continues with the first application; success needs no action because the
                // outcome arrives through the later callbacks, while a failure ends the run.
                cards.continueTransactionWithAppSelection(t, applications.get(0), new GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction>() {
                    @Override
                    public void onOperationSuccess(PaymentAccessory source, DefaultTransaction result) {
                    }

                    @Override
                    public void onOperationFailure(PaymentAccessory source, MposError error) {
                        done.complete(error);
                    }
                });
            }

            @Override
            public void accountSelection() {
                // Always chooses the chequing account; the callback has no parameters, so the
                // outer transaction is used, and the Interac account call exists only on
                // PaxCardProcessingModule, hence the cast.
                events.add("account");
                ((PaxCardProcessingModule) cards).continueTransactionWithAccountSelection(transaction, InteracAccountType.CHEQUING);
            }

            @Override
            public boolean dccSelection(Accessory a, DefaultTransaction t) {
                // Returns false when no conversion was offered; otherwise the conversion is
                // applied and the transaction continued before true is returned.
                if (t.getDccDetails().getStatus() != DccStatus.OFFERED) {
                    return false;
                }
                events.add("dcc");
                // Setting APPLIED before continuing makes the cardholder's amount and currency the
                // ones that go into the cryptogram, as the Interac test checks.
                t.getDccDetails().setStatus(DccStatus.APPLIED);
                cards.continueTransactionWithDccSelection(t, new CardProcessingContinueTransactionListener() {
                    @Override
                    public void success(Accessory a, DefaultTransaction t) {
                    }

                    @Override
                    public void failure(Accessory a, DefaultTransaction t, MposError error) {
                        done.complete(error);
                    }
                });
                return true;
            }

            @Override
            public void pinUpdate(Accessory a, DefaultTransaction t, PinInformation pin) {
                // Only the completed PIN entry is recorded, so intermediate PIN updates do not
                // appear in the expected lists.
                if (pin.getStatus() == PinInformationStatus.COMPLETED) {
                    events.add("PIN completed");
                }
            }

            @Override
            public boolean continueAfterIdentification(Accessory a, DefaultTransaction t) {
                // Always lets the transaction go on after the card has been identified.
                return true;
            }

            @Override
            public void identified(Accessory a, DefaultTransaction t) {
                // Ends the run when the transaction stops at identification.
                done.complete("identified");
            }

            @Override
            public void onlineAuthorization(Accessory a, DefaultTransaction t) {
                // Records the verification method, for example ONLINE_PIN, as seen when the
                // transaction goes online.
                events.add("online " + t.getPaymentDetails().getCustomerVerificationDetailed());
                // The host's decision sets the status and the authorisation response code of the
                // ARPC: "00" when approving, "05" when declining, passed as the ASCII bytes of
                // those two characters.
                t.setStatus(hostApproves ? TransactionStatus.APPROVED : TransactionStatus.DECLINED);
                new PaymentDetailsIccWrapper(t.getPaymentDetails()).setDataArpc(new TlvObject[]{
                        new PrimitiveTlv(TagAuthorisationResponseCode.TAG_BYTES, (hostApproves ? "00" : "05").getBytes())});
                // Continues with the host's answer; the outcome then arrives through approved or
                // declined.
                cards.continueTransactionWithOnlineAuthorization(t, true, new CardProcessingContinueTransactionListener() {
                    @Override
                    public void success(Accessory a, DefaultTransaction t) {
                    }

                    @Override
                    public void failure(Accessory a, DefaultTransaction t, MposError error) {
                        done.complete(error);
                    }
                });
            }

            @Override
            public void approved(Accessory a, DefaultTransaction t) {
                done.complete("approved");
            }

            @Override
            public void declined(Accessory a, DefaultTransaction t) {
                done.complete("declined");
            }

            @Override
            public void alternativeCard(Accessory a, DefaultTransaction t, CardType cardType, MagstripeInformation information) {
                // For a swipe, the outcome holds the card type and the masked track 2.
                done.complete("alternative " + cardType + " " + information.getMaskedTrack2());
            }

            @Override
            public void cancel(Accessory a, DefaultTransaction t, CancelReason reason) {
                done.complete("cancel " + reason);
            }

            @Override
            public void emvError(Accessory a, DefaultTransaction t, EmvErrorType type, FallbackStatus fallback) {
                done.complete("emv error " + type);
            }

            @Override
            public void failure(Accessory a, DefaultTransaction t, MposError error) {
                done.complete(error);
            }
        };
        // Starts with every interface active and no processing behaviours; the factory returns the
        // same listener whatever interface is active.
        cards.startTransaction(transaction, true, null, EnumSet.noneOf(ProcessingOptions.Behavior.class),
                EnumSet.allOf(ActiveInterface.class), activeInterface -> listener);
        // Blocks until an outcome arrives and appends it last, so every list ends with the
        // outcome.
        events.add(String.valueOf(await(done)));
        return events;
    }

    /**
     * Chip card with online PIN: application, PIN, online step with ONLINE_PIN, then approval by
     * the host.
     */
    @Test
    public void chipTransactionWithOnlinePinIsApprovedByTheHost() throws Exception {
        PaxPaymentAccessory accessory = terminal.connected();
        DefaultTransaction transaction = transaction("12.34");
        assertEquals(List.of("app VISA CREDIT", "PIN completed", "online ONLINE_PIN", "approved"), runTransaction(accessory, transaction, true, false));
        PaymentDetailsIccWrapper icc = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        // The details come from the chip, keep the masked account number and PIN data, and the
        // host's approval yields the second cryptogram as a TC.
        assertEquals(PaymentDetailsSource.ICC, transaction.getPaymentDetails().getSource());
        assertEquals("476173******0119", icc.getIccInformation().getMaskedAccountNumber());
        assertNotNull(icc.getIccInformation().getPinData());
        assertNotNull("the second cryptogram is a TC", icc.getDataTc());
        // The card is still inserted after the approval; removal is a separate step.
        assertTrue(accessory.isCardPresent());
    }

    @Test
    public void chipTransactionDeclinedByTheHostOrOfflineByTheCard() throws Exception {
        // Index 3 is the outcome after the application, PIN and online entries, so here the host
        // declined the request.
        assertEquals("declined", runTransaction(terminal.connected(), transaction("99.99"), false, false).get(3));
        // With the card deciding to decline and signature as its verification, the card declines
        // offline: no PIN and no online step appear.
        terminal.set("card.decision", "decline");
        terminal.set("card.cvm", "signature");
        assertEquals(List.of("app VISA CREDIT", "declined"), runTransaction(terminal.connected(), transaction("5.00"), true, false));
    }

    @Test
    public void interacAccountAndCurrencyConversionChosenBeforeTheCryptogram() throws Exception {
        // A single Interac application, which triggers account selection before the currency
        // conversion.
        terminal.set("card.apps", "A0000002771010:INTERAC");
        DefaultTransaction transaction = transaction("10.00");
        // Offers USD 11.20 against EUR 10.00; the test's listener applies it.
        transaction.setDccDetails(new DccDetails(Currency.USD, new BigDecimal("11.20"), null));
        transaction.getDccDetails().setStatus(DccStatus.OFFERED);
        assertEquals(List.of("app INTERAC", "account", "dcc", "PIN completed", "online ONLINE_PIN", "approved"),
                runTransaction(terminal.connected(), transaction, true, false));
        TlvObject[] arqc = new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataArqc();
        // The ARQC carries the converted amount: 11.20 in minor units is 1120, shown as the
        // twelve-digit "000000001120", and USD is currency code "0840".
        assertEquals("000000001120", ByteHelper.toHexShortString(TLVHelper.findFirstPrimitiveItemInArray(TagAmountAuthorized.TAG_BYTES, arqc).getValueBytes()));
        assertEquals("0840", ByteHelper.toHexShortString(TLVHelper.findFirstPrimitiveItemInArray(TagTransactionCurrencyCode.TAG_BYTES, arqc).getValueBytes()));
    }

    @Test
    public void contactlessTransactionAsksForTheOnlinePinTheCardWants() throws Exception {
        // A contactless card has no application selection step, yet its online PIN is still taken
        // and sent online.
        terminal.set("card.type", "contactless");
        DefaultTransaction transaction = transaction("7.50");
        assertEquals(List.of("online ONLINE_PIN", "approved"), runTransaction(terminal.connected(), transaction, true, false));
        // Contactless chip data is reported with the NFC_ICC source.
        assertEquals(PaymentDetailsSource.NFC_ICC, transaction.getPaymentDetails().getSource());
        assertNotNull(new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getIccInformation().getPinData());
    }

    @Test
    public void contactlessApprovedOfflineWithoutVerification() throws Exception {
        // A contactless card with no verification method that approves offline gives only the
        // outcome and NONE as the verification.
        terminal.set("card.type", "contactless");
        terminal.set("card.cvm", "none");
        terminal.set("card.decision", "approve");
        DefaultTransaction transaction = transaction("3.00");
        assertEquals(List.of("approved"), runTransaction(terminal.connected(), transaction, true, false));
        assertEquals(PaymentDetailsCustomerVerificationDetailed.NONE, transaction.getPaymentDetails().getCustomerVerificationDetailed());
    }

    @Test
    public void swipedCardComesBackAsTheAlternativeCard() throws Exception {
        // A swiped card does not continue as a transaction; it comes back as an alternative
        // MAGSTRIPE card with its masked track 2.
        terminal.set("card.type", "magstripe");
        assertEquals(List.of("alternative MAGSTRIPE 476173XXXXXX0119D2812201XXXXXXXXXXXXX"),
                runTransaction(terminal.connected(), transaction("20.00"), true, false));
    }

    @Test
    public void noCardPresentedEndsWithTheTimeout() throws Exception {
        // With no card presented the transaction ends as a contactless timeout.
        terminal.set("card.type", "none");
        assertEquals(List.of("cancel NFC_TIMED_OUT"), runTransaction(terminal.connected(), transaction("5.55"), true, false));
    }

    @Test
    public void abortAtTheApplicationSelectionEndsTheTransactionOnce() throws Exception {
        // the payment app's answer to the caller's abort ends nothing more
        assertEquals(List.of("app VISA CREDIT", "aborted", "answer handled"), runTransaction(terminal.connected(), transaction("5.00"), true, true));
    }

    /**
     * Requests an online PIN on a fresh transaction and returns the outcome; a success is reported
     * as the hex string lengths of the PIN block and its KSN.
     */
    static Object requestPin(PaxPaymentAccessory accessory) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        accessory.getCardProcessingModule().requestPIN(transaction("20.00"), true, new CardProcessingRequestPINListener() {
            @Override
            public void success(PaymentAccessory a, DefaultTransaction t, byte[] pinBlock, byte[] pinKsn, byte[] macData, byte[] macKsn) {
                done.complete(ByteHelper.toHexShortString(pinBlock).length() + " " + ByteHelper.toHexShortString(pinKsn).length());
            }

            @Override
            public void cancel(Accessory a, DefaultTransaction t) {
                done.complete("cancel");
            }

            @Override
            public void bypass(Accessory a, DefaultTransaction t) {
                done.complete("bypass");
            }

            @Override
            public void failure(Accessory a, DefaultTransaction t, MposError error) {
                done.complete(error);
            }
        });
        return await(done);
    }

    @Test
    public void onlinePinGivesTheBlockAndKsnOrTheCardholdersBypassOrCancel() throws Exception {
        // A normal entry gives hex lengths 16 for the block and 20 for the KSN; pin.entry then
        // switches the simulated cardholder to bypass and then to cancel.
        assertEquals("16 20", requestPin(terminal.connected()));
        terminal.set("pin.entry", "bypass");
        assertEquals("bypass", requestPin(terminal.connected()));
        terminal.set("pin.entry", "cancel");
        assertEquals("cancel", requestPin(terminal.connected()));
    }

    /**
     * A detected card is reported as its type, followed by the masked track 2 only when magstripe
     * information came with it.
     */
    static CardProcessingDetectCardListener detectListener(CompletableFuture<Object> done) {
        return new CardProcessingDetectCardListener() {
            @Override
            public void success(Accessory a, CardType cardType, MagstripeInformation information) {
                done.complete(cardType + (information == null ? "" : " " + information.getMaskedTrack2()));
            }

            @Override
            public void cancel(Accessory a, CancelReason reason) {
                done.complete("cancel " + reason);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                done.complete(error);
            }
        };
    }

    @Test
    public void detectsTheChipOrASwipeAndWaitsForTheCardsRemoval() throws Exception {
        PaxPaymentAccessory accessory = terminal.connected();
        CompletableFuture<Object> detected = new CompletableFuture<>();
        // Detects on the chip and stripe readers; the default inserted card is reported as EMV
        // with no magstripe information.
        accessory.getCardProcessingModule().detectCardOnInterface(EnumSet.of(ActiveInterface.ICC, ActiveInterface.MAGSTRIPE),
                EnumSet.noneOf(CardProcessingTrait.class), detectListener(detected));
        assertEquals("EMV", await(detected));
        CompletableFuture<Object> removed = new CompletableFuture<>();
        // After detection the same accessory waits for the card to be removed.
        accessory.getCardProcessingModule().detectCardRemoval(new CardProcessingRemoveCardListener() {
            @Override
            public void success(Accessory a) {
                removed.complete("removed");
            }

            @Override
            public void failure(Accessory a, MposError error) {
                removed.complete(error);
            }
        }, false);
        assertEquals("removed", await(removed));
        // The swipe runs on a newly connected accessory after switching the card type to
        // magstripe.
        terminal.set("card.type", "magstripe");
        CompletableFuture<Object> swiped = new CompletableFuture<>();
        terminal.connected().getCardProcessingModule().detectCardOnInterface(EnumSet.of(ActiveInterface.ICC, ActiveInterface.MAGSTRIPE),
                EnumSet.noneOf(CardProcessingTrait.class), detectListener(swiped));
        assertEquals("MAGSTRIPE 476173XXXXXX0119D2812201XXXXXXXXXXXXX", await(swiped));
    }

    @Test
    public void cardComponentReadsASwipedCard() throws Exception {
        // card.pan sets the account number of the swiped card; the result keeps its first six and
        // last four digits, 541333******0011.
        terminal.set("card.type", "magstripe");
        terminal.set("card.pan", "5413330089020011");
        CompletableFuture<Object> done = new CompletableFuture<>();
        ((CardComponent) terminal.connected().getAccessoryComponent(AccessoryComponentType.CARD)).readCard(new ReadCardParameters(false), new ReadCardListener() {
            @Override
            public void success(CardDetails cardDetails) {
                done.complete(((DefaultCardDetails) cardDetails).getMagstripeInformation().getMaskedAccountNumber());
            }

            @Override
            public void aborted() {
                done.complete("aborted");
            }

            @Override
            public void failure(MposError error) {
                done.complete(error);
            }
        });
        assertEquals("541333******0011", await(done));
    }
}
