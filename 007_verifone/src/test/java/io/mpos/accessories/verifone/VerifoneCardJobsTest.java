/*
 * Drives the Verifone E105 reader's card jobs through the real accessory and the reader run by
 * VerifoneReaderRule: chip and swipe detection, waiting for card removal, full EMV transactions,
 * the online PIN and the abort. Each test first adjusts reader.settings and then connects with
 * reader.connect. The rule's await hands a lambda a CompletableFuture that a job's listener
 * completes, and returns its value. The rule's heard builds a listener of the given type that
 * passes its outcome to a consumer as a string such as "success". The helpers detect, charge, tag
 * and transaction share the heard list, in which the transaction callbacks and the bus events are
 * recorded in the order they arrive.
 */
package io.mpos.accessories.verifone;

import com.squareup.otto.Subscribe;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.verifone.modules.PowerOffListener;
import io.mpos.accessories.verifone.modules.VerifoneE105SystemModule;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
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
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryKeyPressedBusEvent;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static io.mpos.accessories.verifone.VerifoneReaderRule.await;
import static io.mpos.accessories.verifone.VerifoneReaderRule.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The E105's card jobs through the real accessory and the stand-in: card detection and removal, the EMV transaction
 * with its application selection, PIN progress and online authorisation, the online PIN, the abort.
 */
public class VerifoneCardJobsTest {

    /**
     * Gives each test a reader configured from its settings and the static await and heard helpers
     * used throughout.
     */
    @Rule
    public final VerifoneReaderRule reader = new VerifoneReaderRule();

    /** What the transaction's listener heard, a line a callback. */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * An Otto subscriber registered only by the online PIN test. It records each PIN display
     * update as the number of digits shown and each key press as its AccessoryKeyEvent, in the
     * same heard list the transaction callbacks use.
     */
    private final Object bus = new Object() {
        @Subscribe
        public void displayed(AccessoryDisplayedTextUpdateBusEvent event) {
            heard.add("display " + event.getPinDisplayUpdateSupport().getPinInformation().getPinDigits());
        }

        @Subscribe
        public void key(AccessoryKeyPressedBusEvent event) {
            heard.add("key " + event.getKeyEvent());
        }
    };

    /**
     * Runs after every test so the subscriber never stays on the shared bus.
     */
    @After
    public void leaveTheBus() {
        try {
            // Otto throws IllegalArgumentException when the object was never registered, which is
            // the case for every test but the online PIN one, so the exception is swallowed.
            BusProvider.getInstance().unregister(bus);
        } catch (IllegalArgumentException notRegistered) {
            // the test did not listen
        }
    }

    /**
     * Turns a detection into one string: the card type alone for a chip, e.g. "EMV", or for a
     * swipe the type followed by masked account number, cardholder name, service code, SRED data
     * and KSN. Cancel and failure outcomes are prefixed so tests can match them.
     */
    private static String detect(AbstractCardProcessingModule cards) throws Exception {
        return await(result -> cards.detectCard(new CardProcessingDetectCardListener() {
            @Override
            public void success(Accessory a, CardType cardType, MagstripeInformation magstripe) {
                result.complete(cardType + (magstripe == null ? "" : " " + magstripe.getMaskedAccountNumber() + " " + magstripe.getCardholderName()
                        + " " + magstripe.getServiceCode() + " " + magstripe.getSredData() + " " + magstripe.getSredKSN()));
            }

            @Override
            public void cancel(Accessory a, CancelReason reason) {
                result.complete("cancel " + reason);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                result.complete("failure " + error);
            }
        }));
    }

    private static DefaultTransaction charge(String amount, String currency) {
        // The currency is looked up by enum name, so "EUR" or "USD" must be exact Currency
        // constants.
        return new DefaultTransaction(new BigDecimal(amount), Currency.valueOf(currency), TransactionType.CHARGE, null);
    }

    /**
     * Finds the first TLV whose tag equals the int written as stripped bytes, e.g. 0x9F27 becomes
     * 9F 27, and returns its value as hex, or null when it is absent. With 0x9F02, the EMV amount,
     * a 12.34 charge gives 000000001234.
     */
    private static String tag(TlvObject[] tags, int tag) {
        TlvObject found = TLVHelper.findFirstItemInArray(ByteHelper.intToStrippedByteArray(tag), tags);
        return found == null ? null : ByteHelper.toHexShortString(found.getValueBytes());
    }

    /**
     * Runs a chip transaction to its end: the application numbered `choice` chosen, the host approving or declining
     * what goes online (or the transaction aborted there); each callback goes to `heard`, the last is the result.
     */
    private String transaction(DefaultTransaction transaction, int choice, String host) throws Exception {
        // Every transaction connects afresh and requires a chip detection ("EMV") before
        // startTransaction, so these tests cannot use a swipe card.
        VerifoneE105PaymentAccessory accessory = reader.connect();
        AbstractCardProcessingModule cards = accessory.getCardProcessingModule();
        assertEquals("EMV", detect(cards));
        return await(result -> cards.startTransaction(transaction, new CardProcessingStartTransactionListener() {
            @Override
            public void appSelection(Accessory a, DefaultTransaction t, List<ApplicationInformation> applications) {
                heard.add("appSelection " + applications.size());
                // choice counts from 1. With two applications and choice 2 the second one is
                // taken, which is how the first transaction test ends up online with ELECTRON.
                cards.continueTransactionWithAppSelection(t, applications.get(choice - 1), new GenericOperationSuccessFailureListener() {
                    @Override
                    public void onOperationSuccess(Object source, Object o) {
                    }

                    @Override
                    public void onOperationFailure(Object source, MposError error) {
                        // Only a failed selection ends the transaction here. On success the
                        // transaction continues and reports through the outer listener.
                        result.complete("failure " + error);
                    }
                });
            }

            @Override
            public void pinUpdate(Accessory a, DefaultTransaction t, PinInformation pin) {
                heard.add("pin " + pin.getStatus() + " " + pin.getPinDigits());
            }

            @Override
            public boolean continueAfterIdentification(Accessory a, DefaultTransaction t) {
                heard.add("read " + new PaymentDetailsIccWrapper(t.getPaymentDetails()).getIccInformation().getMaskedAccountNumber());
                // Returning false only for the host word "identify" makes the transaction stop
                // after the card read and report identified instead of going on.
                return !host.equals("identify");
            }

            @Override
            public void identified(Accessory a, DefaultTransaction t) {
                IccInformation card = new PaymentDetailsIccWrapper(t.getPaymentDetails()).getIccInformation();
                result.complete("identified " + card.getCardholderName() + " " + card.getCardSequenceNumber());
            }

            @Override
            public void onlineAuthorization(Accessory a, DefaultTransaction t) {
                PaymentDetailsIccWrapper icc = new PaymentDetailsIccWrapper(t.getPaymentDetails());
                // Records the chosen application's name, the amount and cryptogram information
                // from the ARQC data, the cardholder verification and the PIN data. Offline PIN
                // gives null PIN data here, while online PIN gives a 16-hex block.
                heard.add("online " + icc.getApplicationName() + " " + tag(icc.getDataArqc(), 0x9F02) + " " + tag(icc.getDataArqc(), 0x9F27)
                        + " " + t.getPaymentDetails().getCustomerVerification() + " " + icc.getIccInformation().getPinData());
                // For "abort" no host response is set. The result becomes "abort " plus the abort
                // listener's outcome, e.g. "abort success".
                if (host.equals("abort")) {
                    cards.abortTransaction(t, heard(CardProcessingAbortTransactionListener.class, line -> result.complete("abort " + line)));
                    return;
                }
                // The host word's bytes become the authorisation response code in the ARPC. "00"
                // leads to approval and "05" to a decline in the tests below.
                icc.setDataArpc(new TlvObject[]{new PrimitiveTlv(TagAuthorisationResponseCode.TAG_BYTES, host.getBytes())});
                cards.continueTransactionWithOnlineAuthorization(t, new CardProcessingContinueTransactionListener() {
                    @Override
                    public void success(Accessory a, DefaultTransaction t) {
                    }

                    @Override
                    public void failure(Accessory a, DefaultTransaction t, MposError error) {
                        result.complete("failure " + error);
                    }
                });
            }

            @Override
            public void approved(Accessory a, DefaultTransaction t) {
                // 0x9F27 is the EMV cryptogram information data, so the tests see 40 from the
                // approval's TC, 00 from the decline's AAC and 80 in the online request.
                result.complete("approved " + tag(new PaymentDetailsIccWrapper(t.getPaymentDetails()).getDataTc(), 0x9F27));
            }

            @Override
            public void declined(Accessory a, DefaultTransaction t) {
                result.complete("declined " + tag(new PaymentDetailsIccWrapper(t.getPaymentDetails()).getDataAac(), 0x9F27));
            }

            @Override
            public void alternativeCard(Accessory a, DefaultTransaction t, CardType cardType, MagstripeInformation magstripe) {
                result.complete("alternativeCard");
            }

            @Override
            public void cancel(Accessory a, DefaultTransaction t, CancelReason reason) {
                result.complete("cancel " + reason);
            }

            @Override
            public void emvError(Accessory a, DefaultTransaction t, EmvErrorType type, FallbackStatus fallback) {
                result.complete("emvError " + type);
            }

            @Override
            public void failure(Accessory a, DefaultTransaction t, MposError error) {
                result.complete("failure " + error);
            }
        }, 1));
    }

    @Test
    public void aChipIsDetectedAndItsRemovalAwaited() throws Exception {
        // The reader waits 1000 ms before reporting the card as taken out.
        reader.settings.setProperty("card.removal.ms", "1000");
        AbstractCardProcessingModule cards = reader.connect().getCardProcessingModule();
        assertEquals("EMV", detect(cards));
        long start = System.nanoTime();
        assertEquals("success", await(result -> cards.detectCardRemoval(heard(CardProcessingRemoveCardListener.class, result::complete))));
        // The bound is 950 ms rather than the configured 1000 ms, leaving some margin in the
        // timing.
        assertTrue("the removal waits for the card taken out, 1 s later", System.nanoTime() - start >= 950_000_000L);
    }

    @Test
    public void aSwipeGivesTheMaskedAccountNumberAndItsSredData() throws Exception {
        reader.settings.setProperty("card.type", "magstripe");
        reader.settings.setProperty("card.pan", "5413330089010434");
        String swipe = detect(reader.connect().getCardProcessingModule());
        // The masked number keeps the first six and the last four digits of the configured PAN.
        // The SRED data may be any 80 hex digits, and only the KSN's last five hex digits may
        // vary.
        assertTrue(swipe, swipe.matches("MAGSTRIPE 541333\\*{6}0434 DOE/JANE 201 [0-9A-F]{80} FFFF9876543210E[0-9A-F]{5}"));
    }

    @Test
    public void theCardholderCancellingTheDetectionEndsIt() throws Exception {
        reader.settings.setProperty("card.type", "none");
        reader.settings.setProperty("key", "CANCEL");
        // With no card presented and the CANCEL key pressed, the detection ends as a cancel whose
        // reason is CARD_REMOVED.
        assertEquals("cancel CARD_REMOVED", detect(reader.connect().getCardProcessingModule()));
    }

    @Test
    public void aChipDetectedWhileTheReaderIsOffFails() throws Exception {
        VerifoneE105PaymentAccessory accessory = reader.connect();
        VerifoneE105SystemModule system = (VerifoneE105SystemModule) accessory.getSystemModule();
        // The reader is powered off through the E105 system module first, so the detection that
        // follows must fail.
        assertEquals("success", await(result -> system.powerOff(heard(PowerOffListener.class, result::complete))));
        assertTrue(detect(accessory.getCardProcessingModule()).startsWith("failure"));
    }

    @Test
    public void aChipTransactionWithTheApplicationChosenAndTheOfflinePinGoesOnlineAndIsApproved() throws Exception {
        // Two applications are offered, so the cardholder choice of 2 selects ELECTRON.
        reader.settings.setProperty("card.apps", "A0000000031010=CREDIT,A0000000032010=ELECTRON");
        reader.settings.setProperty("card.cvm", "offline-pin");
        assertEquals("approved 40", transaction(charge("12.34", "EUR"), 2, "00"));
        // The PIN progress runs STARTED 0, UPDATED 1 to 4 and COMPLETED 4 for a four-digit PIN.
        // The online line shows 000000001234 for 12.34 and null PIN data because the PIN was
        // checked offline.
        assertEquals("[appSelection 2, read 476173******0119, pin STARTED 0, pin UPDATED 1, pin UPDATED 2, pin UPDATED 3, pin UPDATED 4, "
                + "pin COMPLETED 4, online ELECTRON 000000001234 80 PIN null]", heard.toString());
    }

    @Test
    public void theHostDecliningLeavesTheCardDeclining() throws Exception {
        reader.settings.setProperty("card.cvm", "online-pin");
        // The host's "05" is sent back to the card, which then declines with an AAC, so 0x9F27
        // reads 00.
        assertEquals("declined 00", transaction(charge("99.99", "USD"), 1, "05"));
        // Only the last recorded line is checked, since with online PIN the PIN data is an
        // encrypted 16-hex block that varies.
        assertTrue(heard.toString(), heard.get(heard.size() - 1).matches("online VISA CREDIT 000000009999 80 PIN [0-9A-F]{16}"));
    }

    @Test
    public void aWrongOfflinePinThreeTimesDeclinesOffline() throws Exception {
        reader.settings.setProperty("card.cvm", "offline-pin");
        // With this PIN the card reports INCORRECT and then LAST_TRY, and the transaction is
        // declined even though the host word is "00".
        reader.settings.setProperty("pin", "0000");
        assertEquals("declined 00", transaction(charge("5.00", "EUR"), 1, "00"));
        assertTrue(heard.toString(), heard.contains("pin INCORRECT 0") && heard.contains("pin LAST_TRY 0"));
    }

    @Test
    public void identifyingOnlyStopsAtTheCardRead() throws Exception {
        reader.settings.setProperty("card.name", "ROE/RICHARD");
        // Ends at identified with the configured cardholder name and the card sequence number,
        // without going online.
        assertEquals("identified ROE/RICHARD 01", transaction(charge("5.00", "EUR"), 1, "identify"));
    }

    @Test
    public void theCardholderCancellingThePinCancelsTheTransaction() throws Exception {
        reader.settings.setProperty("card.cvm", "offline-pin");
        // Cancelling PIN entry ends the whole transaction with cancel USER_CANCELED instead of a
        // PIN failure.
        reader.settings.setProperty("pin.entry", "cancel");
        assertEquals("cancel USER_CANCELED", transaction(charge("5.00", "EUR"), 1, "00"));
    }

    @Test
    public void aTransactionIsAbortedWhenItAsksToGoOnline() throws Exception {
        assertEquals("abort success", transaction(charge("5.00", "EUR"), 1, "abort"));
    }

    @Test
    public void theOnlinePinGivesItsBlockAndKsnWithTheDigitsOnTheBusOrIsCancelled() throws Exception {
        reader.settings.setProperty("card.type", "magstripe");
        reader.settings.setProperty("pin", "24680");
        // The subscriber is registered before connecting so no display or key event of the PIN
        // entry is missed.
        BusProvider.getInstance().register(bus);
        AbstractCardProcessingModule cards = reader.connect().getCardProcessingModule();
        assertTrue(detect(cards).startsWith("MAGSTRIPE"));
        // The lambda's parameter type is written out so that the generic await takes String as its
        // result type.
        String pin = await((CompletableFuture<String> result) -> cards.requestPIN(charge("20.00", "EUR"), new CardProcessingRequestPINListener() {
            @Override
            public void success(Accessory a, DefaultTransaction t, byte[] pinBlock, String pinKsn) {
                result.complete(ByteHelper.toHexShortString(pinBlock) + " " + pinKsn);
            }

            @Override
            public void cancel(Accessory a, DefaultTransaction t) {
                result.complete("cancel");
            }

            @Override
            public void bypass(Accessory a, DefaultTransaction t) {
                result.complete("bypass");
            }

            @Override
            public void failure(Accessory a, DefaultTransaction t, MposError error) {
                result.complete("failure " + error);
            }
        }));
        // The result is a 16-hex PIN block followed by the KSN, of which only the last five hex
        // digits may vary.
        assertTrue(pin, pin.matches("[0-9A-F]{16} FFFF9876543210A[0-9A-F]{5}"));
        // A five-digit PIN gives display counts 0 to 5, each of the first five followed by a
        // numeric key. The count 5 shows twice before the OK key ends the entry.
        assertEquals("[display 0, key NUMERIC, display 1, key NUMERIC, display 2, key NUMERIC, display 3, key NUMERIC, display 4, "
                + "key NUMERIC, display 5, display 5, key " + AccessoryKeyEvent.OK + "]", heard.toString());

        // Changes pin.entry on the running reader itself, so the second request on the same
        // connection is cancelled.
        reader.standIn().change("pin.entry", "cancel");
        assertEquals("cancel", await(result -> cards.requestPIN(charge("20.00", "EUR"), heard(CardProcessingRequestPINListener.class, result::complete))));
    }
}
