/*
 * Drives the interaction, card reading and tipping components on a MiuraPaymentAccessory whose
 * link only records frames, playing the reader's side by hand. Each test starts a component call
 * and checks the instruction byte of the last frame the accessory sent. It then feeds receivedData
 * the answer built with RecordingLink's helpers, one step at a time, so commands and answers come
 * in the order the component expects. The listeners fill one-element arrays or lists, and the
 * results are checked after the last answer.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.input.AskForTipListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.accessories.miura.RecordingLink;
import org.junit.Test;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static io.mpos.accessories.miura.MiuraReaderRule.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * 003's interaction component through the accessory's dispatch: its handlers are registered through
 * {@link MiuraResponseHandlerLink}.
 */
public class MiuraInteractionComponentTest {

    /**
     * A new link and accessory for each test; nothing connects, so frames go to module.sent and
     * answers come only through receivedData.
     */
    private final RecordingLink module = new RecordingLink();
    private final MiuraPaymentAccessory accessory = new MiuraPaymentAccessory(module);

    // INS byte of the APDU in the last frame sent (NAD PCB LEN CLA INS ...)
    private static int lastIns(RecordingLink module) {
        // At least one frame must have been sent, or get throws an IndexOutOfBoundsException.
        byte[] last = module.sent.get(module.sent.size() - 1);
        // Masking turns the signed byte into 0 to 255, so it compares with hex constants such as
        // 0x61.
        return last[4] & 0xFF;
    }

    @Test
    public void askForNumberReturnsTheEnteredDigits() {
        // One-element arrays let the anonymous listener store results that the test reads
        // afterwards.
        final String[] number = new String[1];
        final MposError[] error = new MposError[1];

        new MiuraInteractionComponent(accessory).askForNumber(new AskForNumberInteractionParameters.Builder(new int[]{1, 2, 3})
                .numberFormat(4, 0).build(), new AskForNumberListener() {
            @Override
            public void success(String value) {
                number[0] = value;
            }

            @Override
            public void failure(MposError mposError) {
                error[0] = mposError;
            }
        });

        // The number entry command goes out as soon as askForNumber is called.
        assertEquals(0x04, lastIns(module));
        // The reader answers with the digits 4217 inside nested TLVs, tag DFA208 within E1; the
        // component then sends the idle screen command.
        accessory.receivedData(RecordingLink.frame((byte) 0x00, RecordingLink.tlv(0xE1, RecordingLink.tlv(0xDFA208, "4217".getBytes(StandardCharsets.US_ASCII)))));
        assertEquals(0x01, lastIns(module)); // idle screen, then the result
        // The result is held back until the idle screen command is answered.
        assertNull(number[0]);
        accessory.receivedData(RecordingLink.frame((byte) 0x00, new byte[0]));
        assertNull(error[0]);
        assertEquals("4217", number[0]);
    }

    @Test
    public void askForConfirmationReportsTheKeyPressed() {
        final ConfirmationKey[] key = new ConfirmationKey[1];

        MiuraInteractionComponent component = new MiuraInteractionComponent(accessory);
        component.askForConfirmation(new AskForConfirmationInteractionParameters.Builder(new String[]{"Pay 12.34?"}).build(),
                new AskForConfirmationListener() {
                    @Override
                    public void success(ConfirmationKey confirmationKey) {
                        key[0] = confirmationKey;
                    }

                    @Override
                    public void failure(MposError error) {
                        throw new AssertionError(error);
                    }
                });

        assertEquals(0x01, lastIns(module)); // display text
        // Answering the display command makes the component switch the keyboard on.
        accessory.receivedData(RecordingLink.frame((byte) 0x00, new byte[0]));
        assertEquals(0x61, lastIns(module)); // keyboard status on
        accessory.receivedData(RecordingLink.frame((byte) 0x00, new byte[0]));
        // After the keyboard command's answer, a separate frame with PCB 0x40 carries the key byte
        // 0x1B.
        accessory.receivedData(RecordingLink.frame((byte) 0x40, RecordingLink.tlv(0xE1, RecordingLink.tlv(0xDFA205, new byte[]{0x1B}))));
        assertEquals(0x01, lastIns(module)); // idle screen, then the result
        accessory.receivedData(RecordingLink.frame((byte) 0x00, new byte[0]));

        // Key 0x1B is reported as CANCEL, and afterwards the component is no longer busy.
        assertEquals(ConfirmationKey.CANCEL, key[0]);
        assertEquals(false, component.isBusy());
    }

    @Test
    public void readCardGivesTheSwipedTrack() {
        final CardDetails[] details = new CardDetails[1];

        // ReadCardParameters(false) starts a read that first prompts to swipe and then switches
        // card status on.
        new ReadCardComponent(accessory).readCard(new ReadCardParameters(false), new ReadCardListener() {
            @Override
            public void success(CardDetails cardDetails) {
                details[0] = cardDetails;
            }

            @Override
            public void aborted() {
                throw new AssertionError("aborted");
            }

            @Override
            public void failure(MposError error) {
                throw new AssertionError(error);
            }
        });

        assertEquals(0x01, lastIns(module)); // "swipe card"
        accessory.receivedData(RecordingLink.frame((byte) 0x00, new byte[0]));
        assertEquals(0x60, lastIns(module)); // card status on
        // The card event holds two TLVs inside E1: tag 48 with two bytes, and tag DFAE22 with the
        // masked track text.
        accessory.receivedData(RecordingLink.frame((byte) 0x40, RecordingLink.tlv(0xE1, RecordingLink.concat(RecordingLink.tlv(0x48, new byte[]{0x00, 0x02}),
                RecordingLink.tlv(0xDFAE22, "476173******0010=2512".getBytes(StandardCharsets.US_ASCII))))));

        // The masked track 2 text reaches the card details unchanged.
        assertEquals("476173******0010=2512", ((DefaultCardDetails) details[0]).getMagstripeInformation().getMaskedTrack2());
    }

    @Test
    public void confirmationAbortedWhileItsPromptShowsEndsOnce() {
        final List<String> results = new ArrayList<>();

        MiuraInteractionComponent component = new MiuraInteractionComponent(accessory);
        // showIdleScreen(false) means no idle screen command follows, so the display text stays
        // the last frame sent.
        component.askForConfirmation(new AskForConfirmationInteractionParameters.Builder(new String[]{"Pay 12.34?"}).showIdleScreen(false).build(),
                heard(AskForConfirmationListener.class, results::add));

        assertEquals(0x01, lastIns(module)); // display text
        // The abort comes while the display command is still unanswered.
        component.abort();
        accessory.receivedData(RecordingLink.frame((byte) 0x00, new byte[0])); // the prompt shown after the abort
        accessory.receivedData(RecordingLink.frame((byte) 0x40, RecordingLink.tlv(0xE1, RecordingLink.tlv(0xDFA205, new byte[]{0x0D}))));

        // Neither the late display answer nor the key press 0x0D leads to the keyboard command or
        // a second result.
        assertEquals(0x01, lastIns(module)); // no keyboard switched on
        // The listener hears only the abort, and only once.
        assertEquals(Arrays.asList("aborted"), results);
    }

    @Test
    public void aSecondTipRequestIsRefusedAndTheRunningOneGetsItsTip() {
        final List<String> results = new ArrayList<>();
        // 20.00 EUR is the amount that the tip is asked for.
        TransactionParameters transaction = new TransactionParameters(new BigDecimal("20.00"), Currency.EUR);

        // Both requests share one tipping component, so the second request arrives while the first
        // is still running.
        MiuraTippingComponent tipping = new MiuraTippingComponent(accessory, new MiuraInteractionComponent(accessory));
        for (final String name : new String[]{"first", "second"}) {
            tipping.requestTip(new TippingParameters.BasicTippingParameters.Normal(), transaction, new AskForTipListener() {
                @Override
                public void success(BigDecimal amount) {
                    results.add(name + " tip " + amount);
                }

                @Override
                public void cancel() {
                    results.add(name + " cancel");
                }

                @Override
                public void failure(MposError error) {
                    results.add(name + " failure " + error.getErrorType());
                }
            });
        }

        // The last frame is the first request's tip entry: the second request sent nothing.
        assertEquals(0x04, lastIns(module)); // the first request's tip entry
        // The entered tip 3.00 arrives in the same TLV form as typed digits.
        accessory.receivedData(RecordingLink.frame((byte) 0x00, RecordingLink.tlv(0xE1, RecordingLink.tlv(0xDFA208, "3.00".getBytes(StandardCharsets.US_ASCII)))));
        assertEquals(0x01, lastIns(module)); // idle screen, then the result
        accessory.receivedData(RecordingLink.frame((byte) 0x00, new byte[0]));

        // The second request fails at once with ACCESSORY_BUSY, so it is listed first; the first
        // gets its tip of 3.00 only after the idle screen command is answered.
        assertEquals(Arrays.asList("second failure ACCESSORY_BUSY", "first tip 3.00"), results);
    }
}
