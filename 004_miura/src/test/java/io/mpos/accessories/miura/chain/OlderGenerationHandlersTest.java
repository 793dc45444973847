package io.mpos.accessories.miura.chain;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.BatteryListener;
import io.mpos.accessories.miura.callbacks.CollectionListener;
import io.mpos.accessories.miura.callbacks.EncryptionDetailsListener;
import io.mpos.accessories.miura.handlers.BatteryStatusHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.accessories.miura.RecordingLink;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/**
 * 003's chain operations and 002's status handlers, ported onto {@link AbstractMiuraHandler}, through the
 * accessory's dispatch: each sends its command and reads the answer.
 */
public class OlderGenerationHandlersTest {

    private final RecordingLink module = new RecordingLink();
    private final MiuraPaymentAccessory accessory = new MiuraPaymentAccessory(module);

    // CLA and INS of the APDU in a sent frame (NAD, PCB, LEN, then the APDU)
    private static String apduHeader(byte[] sentFrame) {
        return String.format("%02X %02X", sentFrame[3], sentFrame[4]);
    }

    @Test
    public void p2peStatusOperationReadsRootAndKeyStates() {
        final EncryptionDetailsState[] states = new EncryptionDetailsState[2];
        accessory.addAndSetupChainHandler(new P2PEStatusOperation(accessory, new EncryptionDetailsListener() {
            @Override
            public void onEncryptionDetails(AbstractMiuraHandler handler, EncryptionDetailsState current, EncryptionDetailsState previous) {
                states[0] = current;
                states[1] = previous;
            }

            @Override
            public void onFailure(AbstractMiuraHandler handler, MposError error) {
                throw new AssertionError(error);
            }
        }));

        assertEquals("EE E0", apduHeader(module.sent.get(0)));
        accessory.receivedData(RecordingLink.frame((byte) 0x00, RecordingLink.tlv(0xE1, RecordingLink.tlv(0xDFAE01, new byte[]{0x03}))));
        assertEquals(EncryptionDetailsState.AWAITING_KEYS, states[0]);
        assertEquals(EncryptionDetailsState.READY, states[1]);
    }

    @Test
    public void emvKernelHashOperationReadsTheHash() {
        final List<ConfigurationItem> items = new ArrayList<>();
        accessory.addAndSetupChainHandler(new GetEmvKernelHashOperation(accessory, new CollectionListener() {
            @Override
            public void onSetReceived(AbstractMiuraHandler handler, Set data) {
                items.addAll(data);
            }

            @Override
            public void onFailure(AbstractMiuraHandler handler, MposError error) {
                throw new AssertionError(error);
            }
        }));

        assertEquals("DE 01", apduHeader(module.sent.get(0)));
        accessory.receivedData(RecordingLink.frame((byte) 0x00, new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 0x12, 0x34, 0x56, 0x78, 12, 13, 14, 15}));
        assertEquals(1, items.size());
        assertEquals("emv.kernel", items.get(0).getName());
        assertEquals("12345678", items.get(0).getVersion());
    }

    @Test
    public void batteryStatusHandlerReadsTheAnswerThenUpdates() {
        final List<String> events = new ArrayList<>();
        accessory.addAndSetupChainHandler(new BatteryStatusHandler(accessory, new BatteryListener() {
            @Override
            public void onBatteryState(int percentage, AccessoryBatteryState state) {
                events.add("update " + percentage + " " + state);
            }

            @Override
            public void onBatteryLevel(int percentage, AccessoryBatteryState state) {
                events.add("answer " + percentage + " " + state);
            }

            @Override
            public void onFailure(AbstractMiuraHandler handler, DefaultMposError error) {
                throw new AssertionError(error);
            }
        }));

        assertEquals(1, module.sent.size());
        accessory.receivedData(RecordingLink.frame((byte) 0x00, RecordingLink.tlv(0xE1, RecordingLink.concat(RecordingLink.tlv(0xDFA209, new byte[]{0x01}), RecordingLink.tlv(0xDFA20A, new byte[]{0x50})))));
        accessory.receivedData(RecordingLink.frame((byte) 0x40, RecordingLink.tlv(0xE1, RecordingLink.concat(RecordingLink.tlv(0xDFA209, new byte[]{0x02}), RecordingLink.tlv(0xDFA20A, new byte[]{0x64})))));
        assertEquals(2, events.size());
        assertEquals("answer 80 CHARGING", events.get(0));
        assertEquals("update 100 FULL", events.get(1));
    }
}
