/*
 * Checks the VIPA protocol rules by building commands and replies by hand and asserting on their
 * exact bytes or parsed results. The helpers t, response and frames turn hex into BER-TLV objects,
 * reply objects and ISO block frames, so each test can state its input as a short hex string. No
 * test shares state with another. statusWord uses a dynamic proxy to record which listener
 * callback a status word reaches.
 */
package io.mpos.accessories.vipa;

import io.mpos.accessories.vipa.obfuscated.AmountTemplateCommand;
import io.mpos.accessories.vipa.obfuscated.ApduChunker;
import io.mpos.accessories.vipa.obfuscated.BatteryInfoResponse;
import io.mpos.accessories.vipa.obfuscated.CardInfoParser;
import io.mpos.accessories.vipa.obfuscated.CardReadResult;
import io.mpos.accessories.vipa.obfuscated.CardStatusMessage;
import io.mpos.accessories.vipa.obfuscated.DccSelectionMessage;
import io.mpos.accessories.vipa.obfuscated.InterfaceSerialRequestRule;
import io.mpos.accessories.vipa.obfuscated.PinStatusMessage;
import io.mpos.accessories.vipa.obfuscated.ResponseMatcher2;
import io.mpos.accessories.vipa.obfuscated.SolicitedEmptyMessage;
import io.mpos.accessories.vipa.obfuscated.TransactionCommand;
import io.mpos.accessories.vipa.obfuscated.TransactionFlowListener;
import io.mpos.accessories.vipa.obfuscated.UnsolicitedEmptyMessage;
import io.mpos.accessories.vipa.obfuscated.UserInputMessage;
import io.mpos.accessories.vipa.obfuscated.VipaCommand;
import io.mpos.accessories.vipa.obfuscated.VipaResponse;
import io.mpos.accessories.vipa.obfuscated.VipaStatusWordHandler;
import io.mpos.accessories.vipa.util.DefaultMagstripeInformationFactory;
import io.mpos.shared.accessories.mpivipa.MpiVipaChainedMessageReader;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.transactions.CurrencyFormatSide;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.IsoBlockFrameReader;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.iso7816.IsoBlockFrame;
import io.mpos.transactions.Currency;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static io.mpos.shared.transactions.AmountFormatInfoKt.getFormatInfo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the VIPA jobs rest on: block framing and chaining, the response matching, the status words, the TLV
 * parsing of the replies, the amount and currency encoding.
 */
public class VipaProtocolRulesTest {

    private static byte[] hex(String hex) {
        return ByteHelper.fromHexString(hex);
    }

    /** A BER-TLV object of the tag and value (hex), with its length. */
    private static String t(String tag, String value) {
        // The length is the value's hex length halved, written as two hex digits, so t("48",
        // "0000") gives "48020000"; only the one-byte short length form is produced.
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    private static VipaResponse response(int pcb, String inf) {
        // The first header byte is fixed at 0x01, so only the PCB and the information field vary;
        // the PCB's 0x40 bit is what the tests use to mark a reply unsolicited.
        return VipaResponse.fromFrame(new IsoBlockFrame((byte) 0x01, (byte) pcb, hex(inf)));
    }

    private static List<IsoBlockFrame> frames(byte[] bytes) {
        IsoBlockFrameReader reader = new IsoBlockFrameReader();
        // All bytes go in at once; the loop then drains every complete frame, and any incomplete
        // remainder is not returned.
        reader.process(bytes);
        List<IsoBlockFrame> frames = new ArrayList<>();
        while (reader.hasCompleteFrame()) {
            frames.add(reader.getNextFrame());
        }
        return frames;
    }

    @Test
    public void longCommandsAreChainedOverBlocksOf249DataBytes() {
        // 300 bytes is more than one block holds, which forces chaining: 249 in the first block
        // and 300 - 249 = 51 in the second.
        byte[] data = new byte[300];
        Arrays.fill(data, (byte) 0x41);
        VipaCommand command = () -> new ApduCommand((byte) 0xD2, (byte) 0xE0, (byte) 0x00, (byte) 0x01, data);
        List<IsoBlockFrame> frames = frames(new ApduChunker().split(command));
        assertEquals(2, frames.size());
        assertEquals(0x01, frames.get(0).getPcb());
        // The first block holds the four header bytes, one length byte (0xF9 = 249) and 249 data
        // bytes.
        assertEquals(4 + 1 + 249, frames.get(0).getInf().length);
        assertArrayEquals(hex("D2E00001F9"), Arrays.copyOf(frames.get(0).getInf(), 5));
        // The last block clears the 0x01 chaining bit and carries only the remaining 51 data
        // bytes, with no command header repeated.
        assertEquals(0x00, frames.get(1).getPcb());
        assertEquals(51, frames.get(1).getInf().length);

        // A command without data fits one block and is sent as its four header bytes alone, with
        // no length byte.
        List<IsoBlockFrame> single = frames(new ApduChunker().split(() -> new ApduCommand((byte) 0xD0, (byte) 0x00, (byte) 0x00, (byte) 0x01)));
        assertEquals(1, single.size());
        assertArrayEquals(hex("D0000001"), single.get(0).getInf());
    }

    @Test
    public void chainedRepliesAreJoinedAndKeepTheirSolicitation() {
        MpiVipaChainedMessageReader reader = new MpiVipaChainedMessageReader();
        // PCB 0x41 has the chaining bit set, so the reader keeps the block and returns null until
        // a block without it arrives.
        assertNull(reader.process(new IsoBlockFrame((byte) 0x01, (byte) 0x41, hex("E003480101"))));
        // The final PCB 0x40 drops the chaining bit but keeps 0x40, and the joined frame carries
        // that bit, so the reply stays unsolicited.
        IsoBlockFrame joined = reader.process(new IsoBlockFrame((byte) 0x01, (byte) 0x40, hex("DFA205011B9000")));
        VipaResponse response = VipaResponse.fromFrame(joined);
        // Success comes from the trailing status word 9000 after the joined data
        // "E003480101DFA205011B".
        assertTrue(response.isUnsolicited() && response.isSuccess());
        // two top-level objects stand in a tagless list
        assertNull(response.getTlv().getTagBytes());
        assertEquals(UserInputMessage.Action.CANCEL, UserInputMessage.parseAction(response.getTlv()));
        assertEquals(UserInputMessage.Selection.CANCEL, UserInputMessage.parseSelection(response.getTlv()));
        // A reply whose trailing status word is 9F23 rather than 9000 is not a success.
        assertFalse(response(0x00, "9F23").isSuccess());
    }

    @Test
    public void responsesMatchByModeTheirTopTagAndTheFirstChildOnly() {
        ResponseMatcher2 matcher = new ResponseMatcher2();
        // The matcher checks the mode first, then the top tag E0, then that its first child is tag
        // 48.
        assertTrue(matcher.matches(response(0x40, t("E0", t("48", "0000")) + "9000"), new CardStatusMessage()));
        // The same bytes fail with PCB 0x00, because the rule expects the unsolicited mode.
        assertFalse("solicited, but the card status comes unsolicited", matcher.matches(response(0x00, t("E0", t("48", "0000")) + "9000"), new CardStatusMessage()));
        assertFalse(matcher.matches(response(0x40, t("E0", t("DFA205", "1B")) + "9000"), new CardStatusMessage()));
        // the information reply: EE and EF side by side; the rule looks for EE among them and its first child 9F1E
        assertTrue(matcher.matches(response(0x00, t("EE", t("9F1E", "3132")) + t("EF", "") + "9000"), new InterfaceSerialRequestRule()));
        assertFalse(matcher.matches(response(0x00, t("EE", t("DF0D", "41") + t("DF7F", "36")) + t("EF", "") + "9000"), new InterfaceSerialRequestRule()));
        // an empty solicited rule takes any solicited reply; the unsolicited one only a message without data
        assertTrue(matcher.matches(response(0x00, "6F03800100" + "9000"), new SolicitedEmptyMessage()));
        assertTrue(matcher.matches(response(0x40, "9000"), new UnsolicitedEmptyMessage()));
        assertFalse(matcher.matches(response(0x40, "E603C3010C9000"), new UnsolicitedEmptyMessage()));
    }

    @Test
    public void statusWordsOfATransactionGoToTheirOutcome() {
        assertEquals("onCancelled CARD_REMOVED", statusWord(0x9F, 0x23));
        assertEquals("onCancelled USER_CANCELED", statusWord(0x9F, 0x41));
        assertEquals("onEmvError INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED", statusWord(0x9F, 0x21));
        assertEquals("onFailure ACCESSORY_REQUIRES_UPDATE", statusWord(0x9F, 0x14));
        assertEquals("onFailure TRANSACTION_ERROR", statusWord(0x9F, 0x50));
        assertEquals("", statusWord(0x9F, 0x31));
        assertEquals("onFailure INTERNAL_INCONSISTENCY", statusWord(0x6D, 0x00));
    }

    private static String statusWord(int sw1, int sw2) {
        StringBuilder called = new StringBuilder();
        // The proxy handles every listener method the same way, recording its name and its third
        // argument; an MposError is reduced to its error type so the outcome prints as a short
        // name.
        TransactionFlowListener listener = (TransactionFlowListener) Proxy.newProxyInstance(TransactionFlowListener.class.getClassLoader(),
                new Class<?>[]{TransactionFlowListener.class}, (proxy, method, args) -> {
                    Object outcome = args[2];
                    called.append(method.getName()).append(' ').append(outcome instanceof io.mpos.errors.MposError
                            ? ((io.mpos.errors.MposError) outcome).getErrorType() : outcome);
                    return null;
                });
        // The two null arguments are not needed for these status words; an empty result means no
        // listener method was called, as for 9F31.
        VipaStatusWordHandler.dispatchErrorForStatusWord((byte) sw1, (byte) sw2, null, null, listener);
        return called.toString();
    }

    @Test
    public void cardStatusTellsChipSwipeOrNothing() {
        CardInfoParser parser = new CardInfoParser(new DefaultMagstripeInformationFactory());
        // The value of tag 48 decides the result: 0100 gives chip, 0001 gives swipe, 0000 gives no
        // card.
        CardReadResult chip = parser.parseCardInfo(TlvObject.deserialize(hex("E00448020100")), new CardStatusMessage());
        assertEquals(CardType.ICC, chip.getCardType());
        // A swipe needs data in DFDB06 and DFDF10; the DFDF10 bytes come back as the SRED data.
        CardReadResult swipe = parser.parseCardInfo(TlvObject.deserialize(hex(t("E0", t("48", "0001") + t("DFDB06", "3B343736313733") + t("DFDF10", "AA")))), new CardStatusMessage());
        assertEquals(CardType.MAGSTRIPE, swipe.getCardType());
        assertEquals("AA", swipe.getMagstripeInformation().getSredData());
        assertFalse(parser.parseCardInfo(TlvObject.deserialize(hex("E00448020000")), new CardStatusMessage()).isCardPresent());
        // The same swipe status without those tags gives an error result instead of a magstripe
        // read.
        assertTrue("a swipe without data is ignored", parser.parseCardInfo(TlvObject.deserialize(hex("E00448020001")), new CardStatusMessage()).isError());
    }

    @Test
    public void repliesOfTheCardholderAndTheBattery() {
        assertEquals(DccSelectionMessage.Status.CONVERSION_SELECTED, DccSelectionMessage.parseStatus(TlvObject.deserialize(hex("DFAA050102"))));
        assertEquals(DccSelectionMessage.Status.USER_ABORTED, DccSelectionMessage.parseStatus(TlvObject.deserialize(hex("DFAA05011B"))));
        // A selection byte without a mapped status parses to null rather than throwing.
        assertNull(DccSelectionMessage.parseStatus(TlvObject.deserialize(hex("DFAA050107"))));
        assertEquals(PinStatusMessage.PinStatus.WAITING_FOR_PIN, PinStatusMessage.parseStatus(TlvObject.deserialize(hex("E603C3010C"))));
        assertEquals(UserInputMessage.Action.BACKSPACE, UserInputMessage.parseAction(TlvObject.deserialize(hex(t("E0", t("DFA205", "08"))))));
        BatteryInfoResponse battery = new BatteryInfoResponse();
        // The two value bytes are read big-endian: 0x05B4 = 5 * 256 + 180 = 1460.
        assertEquals(1460, battery.readLevel(TlvObject.deserialize(hex("DFA2090205B4"))));
        assertEquals(BatteryInfoResponse.BatteryType.WARNING_LEVEL, battery.readBatteryType(TlvObject.deserialize(hex("DFA2090103"))));
        assertEquals(BatteryInfoResponse.ChargeState.POWER_SUPPLY, battery.readChargeState(TlvObject.deserialize(hex("DFA2090101"))));
        assertFalse(battery.readBatteryPresent(TlvObject.deserialize(hex("DFA2090100"))));
    }

    @Test
    public void amountsGoInMinorUnitsWithTheCurrencysNumberAndExponent() {
        // 12.34 EUR goes into DFDF17 as six BCD bytes of the minor units, 1234; DFDF24 holds the
        // currency number 978 and DFDF1C the exponent 2.
        byte[] pin = new AmountTemplateCommand(new BigDecimal("12.34"), new CurrencyWrapper(Currency.EUR), true, true, "VISA").toApdu().serialize();
        String hex = ByteHelper.toHexShortString(pin);
        assertTrue(hex, hex.startsWith("DED60200") && hex.contains("DFDF1706000000001234") && hex.contains("DFDF24020978")
                && hex.contains("DFDF1C0102") && hex.contains("DFEC7D0101"));
        String yen = ByteHelper.toHexShortString(new AmountTemplateCommand(new BigDecimal("500"), new CurrencyWrapper(Currency.JPY), false, false, null).toApdu().serialize());
        // JPY has exponent 0, so 500 stays 500 in minor units, with currency number 392 and DFDF1C
        // 00.
        assertTrue(yen, yen.contains("DFDF1706000000000500") && yen.contains("DFDF24020392") && yen.contains("DFDF1C0100"));
        String converted = ByteHelper.toHexShortString(TransactionCommand.forAmountOnline(new BigDecimal("11.20"), new CurrencyWrapper(Currency.USD), false).toApdu().serialize());
        // The transaction command uses the EMV tags 9F02 for the amount (1120 minor units) and
        // 5F2A for the currency number 840.
        assertTrue(converted, converted.contains("9F0206000000001120") && converted.contains("5F2A020840"));
        assertEquals(CurrencyFormatSide.LEFT, getFormatInfo(new CurrencyWrapper(Currency.GBP, Locale.UK), new BigDecimal("7.5")).getCurrencyFormatSide());
        // The amount is padded to the currency's two decimals, so 7.5 becomes "7.50"; the symbol
        // side follows the locale, left for the UK and right for Germany.
        assertEquals("7.50", getFormatInfo(new CurrencyWrapper(Currency.GBP, Locale.UK), new BigDecimal("7.5")).getAmount());
        assertEquals(CurrencyFormatSide.RIGHT, getFormatInfo(new CurrencyWrapper(Currency.EUR, Locale.GERMANY), BigDecimal.ONE).getCurrencyFormatSide());
    }
}
