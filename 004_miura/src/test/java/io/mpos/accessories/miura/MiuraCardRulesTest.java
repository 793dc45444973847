/*
 * Drives a MiuraPaymentAccessory over a recording link to check the rules beneath its card jobs.
 * Tests feed reader frames back as raw bytes through receivedData, then compare the frames the
 * accessory wrote and the callback events gathered in one shared list, whose order is asserted
 * exactly. Handler tests add a handler, answer its commands in a chosen order and check both logs.
 * Parsing tests instead wrap single frames and read their fields. Offsets 6 to 14 of a sent
 * frame's hex cover its bytes 3 to 6, the four command bytes after the first three frame bytes.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.parameters.InteractionParameters;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.callbacks.CardProcessingDelegate;
import io.mpos.accessories.miura.callbacks.KeyEventHandler;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.chain.NfcTransactionHandler;
import io.mpos.accessories.miura.chain.TransactionResponseHandler;
import io.mpos.accessories.miura.chain.handlers.KeyboardHandler;
import io.mpos.accessories.miura.components.MiuraInteractionComponent;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetNumeric;
import io.mpos.accessories.miura.messages.response.MiuraResponseOnlinePIN;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ResourceHandler;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.iso7816.IsoBlockFrame;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import static io.mpos.accessories.miura.MiuraReaderRule.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the card jobs: which handler an answer goes to, what the transaction handlers decide from each
 * answer, and what the driver reads out of each response.
 */
public class MiuraCardRulesTest {

    /**
     * Captures each frame the accessory writes, in order; hex(i) renders the i-th one, so tests
     * pick out commands by their position.
     */
    private final RecordingLink link = new RecordingLink();
    /**
     * Callback log shared by every listener and handler in a test; loop tests clear it before each
     * round.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * One-element array so the anonymous listener reads a value the test sets later;
     * continueAfterIdentification returns it as is.
     */
    private final boolean[] goOn = {true};
    private final MiuraPaymentAccessory accessory = new MiuraPaymentAccessory(link);

    /**
     * Builds a frame whose first byte is 0x01 with the given pcb and data, and parses it straight
     * into a response without the accessory; the tests use pcb 0x40 for unsolicited messages and
     * 0x00 for answers.
     */
    private static MiuraResponse response(int pcb, String hex) {
        return MiuraResponse.parseMagic(new IsoBlockFrame((byte) 0x01, (byte) pcb, ByteHelper.fromHexString(hex)));
    }

    /**
     * Serializes the same kind of frame and hands the bytes to the accessory as if read from the
     * link, so they pass through its own routing to the added handlers.
     */
    private void receive(int pcb, String hex) {
        accessory.receivedData(new IsoBlockFrame((byte) 0x01, (byte) pcb, ByteHelper.fromHexString(hex)).serialize());
    }

    /**
     * Keyboard handler whose result and key callbacks log the given name plus "answered", "failed"
     * or the key event, so the routing test can tell two handlers apart.
     */
    private KeyboardHandler keyboard(String name) {
        return new KeyboardHandler(accessory, new ResultListener() {
            @Override
            public void onSuccess(AbstractMiuraHandler handler) {
                events.add(name + " answered");
            }

            @Override
            public void onError(AbstractMiuraHandler handler, MposError error) {
                events.add(name + " failed");
            }
        }, new KeyEventHandler() {
            @Override
            public void onKeyEvent(AbstractMiuraHandler handler, AccessoryKeyEvent event) {
                events.add(name + " " + event);
            }
        });
    }

    /**
     * The first frame carries D0610100. Two plain 9000 answers yield a single answered event, from
     * the newer handler; the key press 0x1B then reaches both handlers, newer first, as CANCEL.
     */
    @Test
    public void solicitedAnswersGoToTheNewestTakerUnsolicitedOnesToAll() {
        accessory.addAndSetupChainHandler(keyboard("older"));
        accessory.addAndSetupChainHandler(keyboard("newer"));
        assertEquals("D0610100", link.hex(0).substring(6, 14));
        receive(0x00, "9000");
        receive(0x00, "9000");
        receive(0x40, "E105DFA205011B9000");
        assertEquals(List.of("newer answered", "newer CANCEL", "older CANCEL"), events);
    }

    @Test
    public void keyCodesOutsideTheKeypadAreRefused() {
        // E105 wraps tag DFA205 of length 01 holding key code 0x0D, which is read back; the same
        // template holding 0x31 must throw a RuntimeException.
        assertEquals(0x0D, MiuraUnsolicitedKeyPressed.wrap(response(0x40, "E105DFA205010D9000")).getKeyCode());
        try {
            MiuraUnsolicitedKeyPressed.wrap(response(0x40, "E105DFA20501319000"));
            throw new AssertionError("key 31 taken");
        } catch (RuntimeException refused) {
            // expected
        }
    }

    /**
     * Logs each transaction callback with the detail the tests assert: the scheme at
     * identification, the detailed verification when going online, card type and masked track 2
     * for another card, and the reason or error type otherwise.
     */
    private CardProcessingStartTransactionListener transactionListener() {
        return new CardProcessingStartTransactionListener() {
            @Override
            public boolean continueAfterIdentification(Accessory accessory, DefaultTransaction transaction) {
                events.add("identification " + transaction.getPaymentDetails().getScheme());
                return goOn[0];
            }

            @Override
            public void identified(Accessory accessory, DefaultTransaction transaction) {
                events.add("identified");
            }

            @Override
            public void onlineAuthorization(Accessory accessory, DefaultTransaction transaction) {
                events.add("online " + transaction.getPaymentDetails().getCustomerVerificationDetailed());
            }

            @Override
            public void approved(Accessory accessory, DefaultTransaction transaction) {
                events.add("approved");
            }

            @Override
            public void declined(Accessory accessory, DefaultTransaction transaction) {
                events.add("declined");
            }

            @Override
            public void alternativeCard(Accessory accessory, DefaultTransaction transaction, CardType cardType, MagstripeInformation magstripe) {
                events.add("alternative " + cardType + " " + (magstripe == null ? null : magstripe.getMaskedTrack2()));
            }

            @Override
            public void cancel(Accessory accessory, DefaultTransaction transaction, CancelReason reason) {
                events.add("cancel " + reason);
            }

            @Override
            public void emvError(Accessory accessory, DefaultTransaction transaction, EmvErrorType type, FallbackStatus fallback) {
                events.add("emvError " + type + " " + fallback);
            }

            @Override
            public void failure(Accessory accessory, DefaultTransaction transaction, MposError error) {
                events.add("failure");
            }
        };
    }

    /**
     * 12.34 EUR charge with a null provider, for tests that never look up a terminal id.
     */
    private static DefaultTransaction transaction() {
        return new DefaultTransaction(new BigDecimal("12.34"), Currency.EUR, TransactionType.CHARGE, null);
    }

    @Test
    public void chipTransactionStartsWithAmountAndCurrencyAndEndsByTheAnswer() {
        // Adding the handler sends the transaction start at once, so it is the first recorded
        // frame.
        accessory.addAndSetupChainHandler(new TransactionResponseHandler(accessory, transaction(), new CardProcessingDelegate(transactionListener(), accessory)));
        byte[] start = link.sent.get(0);
        assertEquals("DED1", link.hex(0).substring(6, 10));
        // Skips the eight bytes before the command data and the last byte, leaving the TLV built
        // from the transaction.
        TlvObject command = TlvObject.deserialize(Arrays.copyOfRange(start, 8, start.length - 1));
        // 9F02 of length 06 holds the amount as BCD minor units, so 12.34 becomes 000000001234.
        assertTrue(command.toString(), ByteHelper.toHexShortString(command.serialize()).contains("9F0206000000001234"));
        // 5F2A of length 02 holds the currency as 0978, the ISO 4217 number for EUR.
        assertTrue(ByteHelper.toHexShortString(command.serialize()).contains("5F2A020978"));

        // E4 with 0x0F = 15 bytes: 9F34 CVM results starting 42, 9F27 cryptogram information 80
        // (an ARQC under EMV) and a 9F02; the listener is told to go online and sees ONLINE_PIN.
        receive(0x00, "E40F" + "9F3403420300" + "9F270180" + "9F02020000" + "9000");
        assertEquals(List.of("online ONLINE_PIN"), events);
        // E5 carrying 9F27 of 00, an AAC under EMV, ends the transaction as declined.
        receive(0x00, "E504" + "9F270100" + "9000");
        assertEquals(List.of("online ONLINE_PIN", "declined"), events);
    }

    @Test
    public void applicationChosenGoesOnWithTheSchemesTerminalIdOrEndsAsIdentified() {
        // E2 with 0x0F = 15 bytes: the AID in tag 84, seven bytes, from which the listener logs
        // VISA, and the expiry 5F24 251231.
        String decision = "E20F" + "8407A0000000031010" + "5F2403251231" + "9000";
        for (boolean next : new boolean[]{true, false}) {
            link.sent.clear();
            events.clear();
            // Maps VISA to the terminal id VISA0001, which the handler reaches through the
            // transaction's provider.
            WhitelistAccessory miura = new WhitelistAccessory(AccessoryFamily.MIURA_MPI, Map.of(PaymentDetailsScheme.VISA, "VISA0001"), null, null, null);
            DefaultTransaction transaction = new DefaultTransaction(BigDecimal.ONE, Currency.EUR, TransactionType.CHARGE,
                    new DefaultProvider(new ResourceHandler(Collections.singletonList(miura))));
            goOn[0] = next;
            accessory.addAndSetupChainHandler(new TransactionResponseHandler(accessory, transaction, new CardProcessingDelegate(transactionListener(), accessory)));
            // continueAfterIdentification runs here and its goOn value chooses the second frame.
            receive(0x00, decision);
            // going on: the terminal id of the card's scheme; else the transaction is aborted, and its decline identifies
            assertEquals(next ? "DED20000" : "D0FF0000", link.hex(1).substring(6, 14));
            // The terminal id appears as its ASCII bytes only in the command sent when going on.
            assertEquals(next, link.hex(1).contains(ByteHelper.toHexShortString("VISA0001".getBytes())));
            // The same E5 decline answer ends both rounds; when not going on, the listener gets
            // identified instead of declined.
            receive(0x00, "E504" + "9F270100" + "9000");
            assertEquals(List.of("identification VISA", next ? "declined" : "identified"), events);
        }
    }

    @Test
    public void failedTransactionsAreAbortedThenReportedByTheirReason() {
        // Each pair maps the second status byte after 9F to the one event the listener must log,
        // with the fallback status for EMV errors.
        String[][] cases = {{"23", "cancel CARD_REMOVED"}, {"41", "cancel USER_CANCELED"},
                {"28", "emvError CARD_NOT_SUPPORTED ALLOWED"}, {"25", "emvError CARD_NOT_RESPONDING NOT_ALLOWED"}, {"22", "failure"}};
        for (String[] failure : cases) {
            events.clear();
            link.sent.clear();
            TransactionResponseHandler handler = new TransactionResponseHandler(accessory, transaction(), new CardProcessingDelegate(transactionListener(), accessory));
            accessory.addAndSetupChainHandler(handler);
            // The start command is frame 0, so the abort sent in reply to the failure is frame 1.
            receive(0x00, "9F" + failure[0]);
            assertEquals("the abort follows the failure", "D0FF0000", link.hex(1).substring(6, 14));
            // The failure is held back while the abort is pending; its acknowledgement 9000
            // releases exactly one event for the reason.
            assertTrue(events.isEmpty());
            receive(0x00, "9000");
            assertEquals(List.of(failure[1]), events);
        }
    }

    @Test
    public void contactlessWaitEndsWithTheCardUsedOnAnotherInterface() {
        // Contactless handler that also watches chip and magstripe, so a card used on either of
        // those ends its wait.
        accessory.addAndSetupChainHandler(new NfcTransactionHandler(accessory, transaction(), EnumSet.of(ActiveInterface.ICC, ActiveInterface.MAGSTRIPE),
                new CardProcessingDelegate(transactionListener(), accessory)));
        // Frame 0 carries D0601D00 and frame 1 starts contactless with DEC1.
        assertEquals("D0601D00", link.hex(0).substring(6, 14));
        assertEquals("DEC1", link.hex(1).substring(6, 10));
        assertFalse("no application selection for contactless", link.hex(1).contains("DFA204"));
        // Acknowledges frame 0; 9F44 then answers the contactless start.
        receive(0x00, "9000");
        receive(0x00, "9F44");
        // Card status E1 with 0x1A = 26 bytes: 48 0002, then DFAE22 of length 0x12 holding the 18
        // ASCII track bytes; it is reported as an alternative MAGSTRIPE card.
        receive(0x40, "E11A" + "48020002" + "DFAE2212" + ByteHelper.toHexShortString(";4761****0119=2512".getBytes()) + "9000");
        assertEquals(List.of("alternative MAGSTRIPE ;4761****0119=2512"), events);
    }

    @Test
    public void responsesReadByTheCardJobs() {
        // 0x23 = 35 bytes: status 48 0002, masked track 2 in DFAE22 as ASCII, SRED data in DFAE02
        // and its KSN in DFAE03.
        MiuraUnsolicitedCardStatusChanged swipe = MiuraUnsolicitedCardStatusChanged.wrap(response(0x40,
                "E123" + "48020002" + "DFAE2205" + "3B34373D3F" + "DFAE0204" + "0A0B0C0D" + "DFAE030A" + "FFFF9876543210E00001" + "9000"));
        // Status 0002 reads as swiped with no card present.
        assertTrue(swipe.isSwiped());
        assertFalse(swipe.isCardPresent());
        assertEquals(";47=?", swipe.getMaskedTrack2());
        // SRED data and KSN come back as hex strings, not ASCII.
        assertEquals("0A0B0C0D", swipe.getSredData());
        assertEquals("FFFF9876543210E00001", swipe.getSredKsn());

        // DFAE04 holds the PIN block and DFAE05 the key serial, both returned as hex strings.
        MiuraResponseOnlinePIN pin = MiuraResponseOnlinePIN.wrap(response(0x00, "E10D" + "DFAE0403" + "112233" + "DFAE0502" + "AABB" + "9000"));
        assertEquals("112233", pin.getPinData());
        assertEquals("AABB", pin.getPinKeySerial());
        // A frame with only 08 then 9000 is parsed with errors ignored, and its PIN data reads
        // null.
        MiuraResponse cancelled = MiuraResponse.parseMagicIgnoreParseErrors(new IsoBlockFrame((byte) 0x01, (byte) 0x00, ByteHelper.fromHexString("089000")));
        assertNull(MiuraResponseOnlinePIN.wrap(cancelled).getPinData());

        // DFA208 of length 05 holds the ASCII text 42.50; a bare 9F41 marks the numeric entry as
        // aborted.
        assertEquals("42.50", MiuraResponseGetNumeric.wrap(response(0x00, "E109DFA2080534322E35309000")).getNumericValue());
        assertTrue(MiuraResponseGetNumeric.wrap(response(0x00, "9F41")).isAborted());

        // C3 01 02 gives status code 2 and DFA101 01 03 gives three PIN digits; without a PIN
        // entry status item the getter returns -1.
        MiuraUnsolicitedDeviceStatusChanged digits = MiuraUnsolicitedDeviceStatusChanged.wrap(response(0x40, "E608" + "C30102" + "DFA1010103" + "9000"));
        assertEquals(2, digits.getStatusCode());
        assertEquals(3, digits.getPinDigits());
        assertEquals(-1, digits.getPinEntryStatus());
    }

    @Test
    public void cardDataOfTheDecisionTemplate() {
        // 0x2D = 45 bytes: DFAE5A with eight PAN bytes, 5F24 expiry, 5F20 with the eight-byte
        // name, DFAE04 PIN data and 5F34 sequence number.
        ArrayList<TlvObject> items = new ArrayList<>(((ConstructedTlv) TlvObject.deserialize(ByteHelper.fromHexString(
                "E22D" + "DFAE5A08476173FFFFFF0119" + "5F2403251231" + "5F200844 4F452F4A414E45".replace(" ", "")
                        + "DFAE0408" + "0102030405060708" + "5F340101"))).getItems());
        IccInformation card = MiuraPaymentAccessory.extractIccInformationFromIccData(items);
        // Each F nibble of the PAN reads as an asterisk: 476173FFFFFF0119 becomes
        // 476173******0119.
        assertEquals("476173******0119", card.getMaskedAccountNumber());
        assertEquals("251231", card.getExpirationDate());
        assertEquals("DOE/JANE", card.getCardholderName());
        // PIN data and sequence number come back as hex, so 5F34 byte 01 reads "01".
        assertEquals("0102030405060708", card.getPinData());
        assertEquals("01", card.getCardSequenceNumber());
    }

    @Test
    public void contactlessWaitEndsWithTheSwipeThatCameBeforeTheOtherInterfaceAnswer() {
        // Same setup as the earlier contactless test, but here the swipe arrives before 9F44; the
        // one alternative card event still follows.
        accessory.addAndSetupChainHandler(new NfcTransactionHandler(accessory, transaction(), EnumSet.of(ActiveInterface.ICC, ActiveInterface.MAGSTRIPE),
                new CardProcessingDelegate(transactionListener(), accessory)));
        receive(0x00, "9000");
        receive(0x40, "E11A" + "48020002" + "DFAE2212" + ByteHelper.toHexShortString(";4761****0119=2512".getBytes()) + "9000");
        // The swipe is reported only once this answer ends the contactless command.
        receive(0x00, "9F44");
        assertEquals(List.of("alternative MAGSTRIPE ;4761****0119=2512"), events);
    }

    @Test
    public void readCardAbortedWhileItsPromptShowsReadsNoCard() {
        CardComponent card = (CardComponent) accessory.getAccessoryComponent(AccessoryComponentType.CARD);
        // The listener from heard logs into events; the abort comes before the reader answers
        // anything.
        card.readCard(new ReadCardParameters(false), heard(ReadCardListener.class, events::add));
        card.abort();
        receive(0x00, "9000"); // the prompt shown
        receive(0x40, "E11A" + "48020002" + "DFAE2212" + ByteHelper.toHexShortString(";4761****0119=2512".getBytes()) + "9000");
        assertEquals(List.of("aborted"), events);
        // Only the prompt was sent, and the swipe after the abort leads to no further command.
        assertEquals("no card status request after the abort", 1, link.sent.size());
    }

    @Test
    public void confirmationCancelledWhileItsPromptShowsTakesNoKey() {
        MiuraInteractionComponent interaction = new MiuraInteractionComponent(accessory);
        // The listener logs into events; the abort follows before the reader shows the prompt.
        interaction.askForConfirmation(new InteractionParameters.Builder().askForConfirmation(new String[]{"Pay?"}).showIdleScreen(false).build(), heard(AskForConfirmationListener.class, events::add));
        interaction.abort();
        receive(0x00, "9000"); // the prompt shown
        // A key press 0x0D after the abort yields no confirmation; only aborted is logged.
        receive(0x40, "E105DFA205010D9000");
        assertEquals(List.of("aborted"), events);
        assertEquals("no key request after the abort", 1, link.sent.size());
    }
}
