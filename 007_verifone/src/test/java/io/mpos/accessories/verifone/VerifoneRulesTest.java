/*
 * Checks the E105 accessory's rules without a reader. A recording link keeps every outgoing
 * command as hex, answer() pushes a hand-written reply into the accessory, and last() reads the
 * command that reply led to, so the start-transaction chain is driven one step at a time. Listener
 * and bus callbacks append labels to heard, so outcomes and their order can be compared as one
 * string. Other tests build responses, callbacks and commands straight from hex and compare their
 * parsed fields or serialized bytes. JUnit creates a new instance for each test, so link,
 * accessory and heard start empty every time.
 */
package io.mpos.accessories.verifone;

import com.squareup.otto.Subscribe;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.verifone.handlers.executors.StartTransactionChainExecutor;
import io.mpos.accessories.verifone.messages.callbacks.commands.CallbackDataType;
import io.mpos.accessories.verifone.messages.callbacks.commands.LocalityCallback;
import io.mpos.accessories.verifone.messages.callbacks.commands.PinCallback;
import io.mpos.accessories.verifone.messages.commands.EmvOnlineTransactionCommand;
import io.mpos.accessories.verifone.messages.commands.PedToggleCommand;
import io.mpos.accessories.verifone.messages.responses.EmvTransactionResponse;
import io.mpos.accessories.verifone.utils.EmvResponseHelper;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryBatteryStateChangedBusEvent;
import io.mpos.shared.events.accessorycomponent.AccessoryKeyPressedBusEvent;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the E105's jobs, with the reader's answers fed by hand: the chain's step decisions on SW1 SW2, the
 * cleanup and error mapping, the parsing of the reader's answers, the TLV payloads of the host's commands, the update
 * check, and the unsolicited messages.
 */
public class VerifoneRulesTest {

    /** A link that keeps what the accessory sends. */
    private static final class RecordingLink extends CommunicationModule {
        /**
         * Hex of each outgoing message in send order; tests read its tail through last() or
         * compare the whole list.
         */
        final List<String> sent = new ArrayList<>();

        /**
         * Connecting and disconnecting do nothing, because replies reach the accessory directly
         * through receivedData and need no transport.
         */
        @Override
        public void connect(CommunicationDelegate delegate, SuccessFailureListener listener) {
        }

        @Override
        public void disconnect(SuccessFailureListener listener) {
        }

        /**
         * Only the bytes matter here; they are kept as hex so that assertions can compare plain
         * strings such as 22010000.
         */
        @Override
        public void sendData(byte[] data) {
            sent.add(ByteHelper.toHexShortString(data));
        }
    }

    private final RecordingLink link = new RecordingLink();
    private final VerifoneE105PaymentAccessory accessory = new VerifoneE105PaymentAccessory(link);
    /**
     * Labels appended by the listener and the bus subscriber, in the order their callbacks fire.
     */
    private final List<String> heard = new ArrayList<>();

    private void answer(String hex) {
        // Injects bytes as if the reader had replied to the command sent last; the tests read the
        // next command right after this call, so they rely on the reaction happening within it.
        accessory.receivedData(ByteHelper.fromHexString(hex));
    }

    private String last() {
        // Throws IndexOutOfBoundsException if nothing has been sent yet.
        return link.sent.get(link.sent.size() - 1);
    }

    private CardProcessingStartTransactionListener recordingListener() {
        return new CardProcessingStartTransactionListener() {
            @Override
            public boolean continueAfterIdentification(Accessory a, DefaultTransaction t) {
                // Returning true lets the chain go on past card identification.
                return true;
            }

            @Override
            public void identified(Accessory a, DefaultTransaction t) {
                heard.add("identified");
            }

            @Override
            public void onlineAuthorization(Accessory a, DefaultTransaction t) {
                heard.add("online");
            }

            @Override
            public void approved(Accessory a, DefaultTransaction t) {
                heard.add("approved");
            }

            @Override
            public void declined(Accessory a, DefaultTransaction t) {
                heard.add("declined");
            }

            @Override
            public void alternativeCard(Accessory a, DefaultTransaction t, AbstractCardProcessingModule.CardType type, MagstripeInformation magstripe) {
                heard.add("alternativeCard");
            }

            @Override
            public void cancel(Accessory a, DefaultTransaction t, AbstractCardProcessingModule.CancelReason reason) {
                heard.add("cancel " + reason);
            }

            @Override
            public void emvError(Accessory a, DefaultTransaction t, AbstractCardProcessingModule.EmvErrorType type, AbstractCardProcessingModule.FallbackStatus fallback) {
                // The type and fallback are part of the label, so a test can assert the exact
                // outcome, for example emvError CARD_ICC_ERROR ALLOWED.
                heard.add("emvError " + type + " " + fallback);
            }

            @Override
            public void failure(Accessory a, DefaultTransaction t, MposError error) {
                heard.add("failure");
            }
        };
    }

    @Test
    public void theStartChainActivatesTheChipOnlyWhenDetectionAsksAndSendsTheTransactionsData() {
        DefaultTransaction transaction = new DefaultTransaction(new BigDecimal("12.34"), Currency.EUR, TransactionType.REFUND, null);
        // The 7 passed here reappears in the start command as 9F41 00000007.
        new StartTransactionChainExecutor(accessory, recordingListener(), transaction, 7).send();
        answer("9000");
        answer("9000");
        // After two 9000 answers, the chain's third command is 22010000.
        assertEquals("22010000", last());
        // Answering 22010000 with 9004 makes the chain send the start command 24050000 with an F0
        // template.
        answer("9004");
        String start = last();
        assertTrue(start, start.startsWith("24050000F0"));
        // For example, 12.34 becomes 9F02 000000001234 (minor units, twelve digits), REFUND
        // becomes 9C 20, and EUR becomes 5F2A 0978 with exponent 5F36 02.
        for (String item : new String[]{"9C0120", "9F0206000000001234", "5F2A020978", "5F360102", "9F410400000007", "DF050101", "DF36050100000000"}) {
            assertTrue(item + " in " + start, start.contains(item));
        }

        // A second chain on the same accessory: a 9000 instead of 9004 to 22010000 leads to
        // 22020000 rather than to the start command.
        new StartTransactionChainExecutor(accessory, recordingListener(), transaction, 7).send();
        answer("9000");
        answer("9000");
        answer("9000");
        assertEquals("22020000", last());
    }

    @Test
    public void aCardErrorAnswerCleansUpBeforeTheEmvErrorIsReported() {
        DefaultTransaction transaction = new DefaultTransaction(BigDecimal.ONE, Currency.EUR, TransactionType.CHARGE, null);
        new StartTransactionChainExecutor(accessory, recordingListener(), transaction, null).send();
        // Three answers bring the chain to the start command, which the reader answers with 94E7;
        // the remaining answers go to the cleanup commands.
        for (String answer : new String[]{"9000", "9000", "9004", "94E7", "6500", "9000"}) {
            answer(answer);
        }
        // The regex strips the start command's TLV payload and keeps its header, so the list does
        // not depend on the transaction's data. The 6500 answer to 21030000 does not stop the
        // cleanup, since 22030000 and 22000000 still follow.
        assertEquals("[24000001, 22000001, 22010000, 24050000, 21030000, 22030000, 22000000]", link.sent.toString().replaceAll("(24050000)F0\\w+", "$1"));
        // Nothing is reported while the cleanup is still running.
        assertEquals("[]", heard.toString());
        answer("9000");
        assertEquals("24000000", last());
        answer("9000");
        // The emvError arrives only after 24000000 is answered, with the type and fallback that
        // 94E7 maps to in the next test.
        assertEquals("[emvError CARD_ICC_ERROR ALLOWED]", heard.toString());
    }

    @Test
    public void emvErrorsMapToTheirTypeAndFallback() {
        // Each line reads: status word, isEmvErrorResponse, error type, fallback status,
        // isCvmResponse. 64E7 is not an EMV error despite sharing E7 with 94E7, and 90E9 counts as
        // a CVM response rather than as an error.
        String[] expected = {"94E7 true CARD_ICC_ERROR ALLOWED false", "90EB true CARD_NOT_SUPPORTED NOT_ALLOWED false",
                "94F4 true CARD_NOT_SUPPORTED ALLOWED false", "94F0 true CARD_NOT_SUPPORTED NOT_ALLOWED false",
                "64E7 false UNKNOWN UNKNOWN false", "90E9 false UNKNOWN UNKNOWN true"};
        for (String line : expected) {
            // Only the first four hex characters, two bytes, form the response.
            EmvTransactionResponse response = new EmvTransactionResponse(ByteHelper.fromHexString(line.substring(0, 4)));
            assertEquals(line, line.substring(0, 4) + " " + EmvResponseHelper.isEmvErrorResponse(response) + " " + EmvResponseHelper.getEmvErrorType(response)
                    + " " + EmvResponseHelper.getFallbackStatus(response) + " " + EmvResponseHelper.isCvmResponse(response));
        }
    }

    @Test
    public void theReadersAnswersAreParsed() {
        String[] verifications = {"1E0300 SIGNATURE", "420300 PIN", "410302 PIN", "1F0002 NONE", "3F0000 UNKNOWN"};
        for (String line : verifications) {
            // 90E2 is followed by an F0 template of length 0F = 15: 9F34 with three bytes (6),
            // DF3D with two (5) and 5F20 with one (4).
            EmvTransactionResponse response = new EmvTransactionResponse(ByteHelper.fromHexString("90E2F00F9F3403" + line.substring(0, 6) + "DF3D0201025F200141"));
            // The CVM results in 9F34 decide the verification: 1E0300 gives SIGNATURE, 420300 and
            // 410302 give PIN, 1F0002 gives NONE and 3F0000 gives UNKNOWN.
            assertEquals(line, line.substring(0, 6) + " " + response.getCustomerVerification());
            // getArpcTags keeps 9F34 and 5F20, in their order, but not DF3D.
            assertEquals("[9F34, 5F20]", Arrays.toString(Arrays.stream(response.getArpcTags()).map(tag -> ByteHelper.toHexShortString(tag.getTagBytes())).toArray()));
        }

        // isValid accepts 9C71 and FF07 and, on the next line, rejects 9000 and 9101.
        assertTrue(PinCallback.isValid(ByteHelper.fromHexString("9C71")) && PinCallback.isValid(ByteHelper.fromHexString("FF07")));
        assertFalse(PinCallback.isValid(ByteHelper.fromHexString("9000")) || PinCallback.isValid(ByteHelper.fromHexString("9101")));
        PinCallback completed = new PinCallback(ByteHelper.fromHexString("9B07"));
        // 9B07 parses to three digits entered, with entry completed.
        assertEquals("3 true", completed.getDigitCount() + " " + completed.isPinEntryCompleted());

        // The template tag inside F0 selects the locality: BF06 holding DF1A gives DomesticLocal,
        // BF01 gives MerchantInformation, and BF02 falls through to Unknown.
        assertEquals(CallbackDataType.DomesticLocal, new LocalityCallback(ByteHelper.fromHexString("9101F007BF0604DF1A0112")).getLocality());
        assertEquals(CallbackDataType.MerchantInformation, new LocalityCallback(ByteHelper.fromHexString("9101F007BF0104DF700101")).getLocality());
        assertEquals(CallbackDataType.Unknown, new LocalityCallback(ByteHelper.fromHexString("9101F007BF0204DF700101")).getLocality());
    }

    @Test
    public void theHostsCommandsCarryTheirData() {
        DefaultTransaction transaction = new DefaultTransaction(BigDecimal.ONE, Currency.EUR, TransactionType.CHARGE, null);
        // ARPC data: 8A holding the ASCII text 05, and 91 holding bytes 01 02.
        new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).setDataArpc(new TlvObject[]{
                new PrimitiveTlv(new byte[]{(byte) 0x8A}, "05".getBytes()), new PrimitiveTlv(new byte[]{(byte) 0x91}, new byte[]{1, 2})});
        String online = ByteHelper.toHexShortString(new EmvOnlineTransactionCommand(transaction).toBytes());
        // 8A's value shows as 3035, the ASCII codes of 0 and 5, and the 91 TLV appears wrapped in
        // DF52 of length 04. DF50 carries 01 for the transaction's initial status.
        assertTrue(online, online.startsWith("24070000F0") && online.contains("DF5001018A023035DF52049102"));
        transaction.setStatus(TransactionStatus.DECLINED);
        // Marking the transaction DECLINED turns DF50's value to 00.
        assertTrue(ByteHelper.toHexShortString(new EmvOnlineTransactionCommand(transaction).toBytes()).contains("DF500100"));

        byte[] enable = PedToggleCommand.createEnable().toBytes();
        byte[] disable = PedToggleCommand.createDisable().toBytes();
        // Enable and disable share their first three bytes and differ only in the fourth.
        assertEquals(ByteHelper.toHexShortString(Arrays.copyOf(enable, 3)), ByteHelper.toHexShortString(Arrays.copyOf(disable, 3)));
        assertNotEquals(enable[3], disable[3]);
    }

    @Test
    public void anUpdateIsRequiredForARecordMissingOrDifferentButNotForTheClear() {
        // Current records: terminal with AA, and aid.a1 with BB.
        accessory.setCurrentConfiguration(Set.of(new ConfigurationItem("terminal", null, "AA", "AA"), new ConfigurationItem("aid.a1", null, "BB", "BB")));
        // A whitelist without records asks for no update.
        assertFalse(accessory.configurationUpdateRequired(whitelist(null)));
        // The record named clear is ignored even though the current configuration lacks it, and
        // terminal matches AA.
        assertFalse(accessory.configurationUpdateRequired(whitelist(Map.of("terminal", "AA", "clear", "CC"))));
        // aid.a1 is present, but its hash CC differs from BB.
        assertTrue(accessory.configurationUpdateRequired(whitelist(Map.of("terminal", "AA", "aid.a1", "CC"))));
        // capkey.a1.1 is absent from the current configuration, so it counts as missing.
        assertTrue(accessory.configurationUpdateRequired(whitelist(Map.of("capkey.a1.1", "BB"))));
    }

    private static WhitelistAccessory whitelist(Map<String, String> hashes) {
        // Null hashes leave records null, the case checked first above.
        List<WhitelistAccessoryRequirement> records = null;
        if (hashes != null) {
            records = new ArrayList<>();
            for (Map.Entry<String, String> hash : hashes.entrySet()) {
                // Each entry becomes a requirement named by its key, with the value in the
                // position that the comparison uses; the byte arrays are empty.
                records.add(new WhitelistAccessoryRequirement(hash.getKey(), null, new byte[0], hash.getValue(), new byte[0]));
            }
        }
        return new WhitelistAccessory(AccessoryFamily.VERIFONE_E105, Map.of(), records, null, null);
    }

    @Test
    public void unsolicitedMessagesBecomeBusEvents() {
        Object subscriber = new Object() {
            @Subscribe
            public void battery(AccessoryBatteryStateChangedBusEvent event) {
                heard.add("battery " + event.getBatteryState());
            }

            @Subscribe
            public void key(AccessoryKeyPressedBusEvent event) {
                heard.add("key " + event.getKeyEvent());
            }
        };
        // BusProvider hands out a shared bus, so the subscriber is removed in finally; this keeps
        // it from hearing later tests even if an answer throws.
        BusProvider.getInstance().register(subscriber);
        try {
            answer("6FD0");
            answer("9A72");
            answer("9C07");
            // 6405 yields no battery or key event, since only three labels are expected.
            answer("6405");
        } finally {
            BusProvider.getInstance().unregister(subscriber);
        }
        // 6FD0 gives CRITICAL battery, 9A72 the BACK key and 9C07 CANCEL, in arrival order.
        assertEquals("[battery CRITICAL, key BACK, key CANCEL]", heard.toString());
    }
}
