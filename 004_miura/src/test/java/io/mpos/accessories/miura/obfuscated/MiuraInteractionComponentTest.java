package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.transactions.CardDetails;
import io.mpos.specs.iso7816.IsoBlockFrame;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * 003's interaction component through the accessory's dispatch: its handlers are registered through
 * {@link MiuraResponseHandlerLink}.
 */
public class MiuraInteractionComponentTest {

    private static final class RecordingModule extends CommunicationModule {
        final List<byte[]> sent = new ArrayList<>();

        @Override
        public void connect(CommunicationDelegate delegate, SuccessFailureListener listener) {
        }

        @Override
        public void disconnect(SuccessFailureListener listener) {
        }

        @Override
        public void sendData(byte[] data) {
            sent.add(data);
        }
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFFFF) {
            out.write(tag >> 16);
        }
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] frame(byte pcb, byte[] data) {
        byte[] inf = new byte[data.length + 2];
        System.arraycopy(data, 0, inf, 0, data.length);
        inf[data.length] = (byte) 0x90;
        return new IsoBlockFrame((byte) 0x01, pcb, inf).serialize();
    }

    // INS byte of the APDU in the last frame sent (NAD PCB LEN CLA INS ...)
    private static int lastIns(RecordingModule module) {
        byte[] last = module.sent.get(module.sent.size() - 1);
        return last[4] & 0xFF;
    }

    @Test
    public void askForNumberReturnsTheEnteredDigits() {
        RecordingModule module = new RecordingModule();
        MiuraPaymentAccessory accessory = new MiuraPaymentAccessory(module);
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

        assertEquals(0x04, lastIns(module));
        accessory.receivedData(frame((byte) 0x00, tlv(0xE1, tlv(0xDFA208, "4217".getBytes(StandardCharsets.US_ASCII)))));
        assertEquals(0x01, lastIns(module)); // idle screen, then the result
        assertNull(number[0]);
        accessory.receivedData(frame((byte) 0x00, new byte[0]));
        assertNull(error[0]);
        assertEquals("4217", number[0]);
    }

    @Test
    public void askForConfirmationReportsTheKeyPressed() {
        RecordingModule module = new RecordingModule();
        MiuraPaymentAccessory accessory = new MiuraPaymentAccessory(module);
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
        accessory.receivedData(frame((byte) 0x00, new byte[0]));
        assertEquals(0x61, lastIns(module)); // keyboard status on
        accessory.receivedData(frame((byte) 0x00, new byte[0]));
        accessory.receivedData(frame((byte) 0x40, tlv(0xE1, tlv(0xDFA205, new byte[]{0x1B}))));
        assertEquals(0x01, lastIns(module)); // idle screen, then the result
        accessory.receivedData(frame((byte) 0x00, new byte[0]));

        assertEquals(ConfirmationKey.CANCEL, key[0]);
        assertEquals(false, component.isBusy());
    }

    @Test
    public void readCardGivesTheSwipedTrack() {
        RecordingModule module = new RecordingModule();
        MiuraPaymentAccessory accessory = new MiuraPaymentAccessory(module);
        final CardDetails[] details = new CardDetails[1];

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
        accessory.receivedData(frame((byte) 0x00, new byte[0]));
        assertEquals(0x60, lastIns(module)); // card status on
        accessory.receivedData(frame((byte) 0x40, tlv(0xE1, concat(tlv(0x48, new byte[]{0x00, 0x02}),
                tlv(0xDFAE22, "476173******0010=2512".getBytes(StandardCharsets.US_ASCII))))));

        assertEquals("476173******0010=2512", ((DefaultCardDetails) details[0]).getMagstripeInformation().getMaskedTrack2());
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
