package io.mpos.accessories.miura;

import io.mpos.accessories.miura.messages.response.KeyStatus;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEStatus2;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.modules.MiuraFrameUnwrapper;
import io.mpos.specs.iso7816.IsoBlockFrame;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MiuraMessagesTest {

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void unwrapperJoinsChainedFrames() {
        MiuraFrameUnwrapper unwrapper = new MiuraFrameUnwrapper();
        assertNull(unwrapper.unwrap(new IsoBlockFrame((byte) 0x01, (byte) 0x41, bytes(0xE1, 0x04))));
        IsoBlockFrame whole = unwrapper.unwrap(new IsoBlockFrame((byte) 0x01, (byte) 0x40, bytes(0x48, 0x02, 0x03, 0x00, 0x90, 0x00)));
        assertArrayEquals(bytes(0xE1, 0x04, 0x48, 0x02, 0x03, 0x00, 0x90, 0x00), whole.getInf());
        assertEquals(0x40, whole.getPcb());
        IsoBlockFrame single = unwrapper.unwrap(new IsoBlockFrame((byte) 0x01, (byte) 0x00, bytes(0x90, 0x00)));
        assertArrayEquals(bytes(0x90, 0x00), single.getInf());
    }

    @Test
    public void cardStatusReadsPresenceAndChip() {
        MiuraResponse inserted = MiuraResponse.parseMagic(new IsoBlockFrame((byte) 0x01, (byte) 0x40, bytes(0xE1, 0x04, 0x48, 0x02, 0x03, 0x00, 0x90, 0x00)));
        MiuraUnsolicitedCardStatusChanged status = MiuraUnsolicitedCardStatusChanged.wrap(inserted);
        assertTrue(status.isCardInserted());
        assertTrue(status.isEmvCompatible());
        assertFalse(status.isSwiped());

        MiuraResponse removed = MiuraResponse.parseMagic(new IsoBlockFrame((byte) 0x01, (byte) 0x40, bytes(0xE1, 0x04, 0x48, 0x02, 0x00, 0x00, 0x90, 0x00)));
        assertFalse(MiuraUnsolicitedCardStatusChanged.wrap(removed).isCardPresent());
    }

    @Test
    public void p2peStatusGivesRootAndKeyStates() {
        MiuraResponseP2PEStatus2 ready = MiuraResponseP2PEStatus2.wrap(MiuraResponse.parseMagic(new IsoBlockFrame((byte) 0x01, (byte) 0x00, bytes(0xE1, 0x05, 0xDF, 0xAE, 0x01, 0x01, 0x06, 0x90, 0x00))));
        assertEquals(KeyStatus.READY, ready.getRootStatus());
        assertEquals(KeyStatus.READY, ready.getKeyStatus());

        MiuraResponseP2PEStatus2 awaiting = MiuraResponseP2PEStatus2.wrap(MiuraResponse.parseMagic(new IsoBlockFrame((byte) 0x01, (byte) 0x00, bytes(0xE1, 0x05, 0xDF, 0xAE, 0x01, 0x01, 0x01, 0x90, 0x00))));
        assertEquals(KeyStatus.AWAITING_KEYS, awaiting.getKeyStatus());

        MiuraResponseP2PEStatus2 none = MiuraResponseP2PEStatus2.wrap(MiuraResponse.parseMagic(new IsoBlockFrame((byte) 0x01, (byte) 0x00, bytes(0xE1, 0x05, 0xDF, 0xAE, 0x01, 0x01, 0x00, 0x90, 0x00))));
        assertEquals(KeyStatus.NOT_INITIALIZED, none.getRootStatus());

        MiuraResponseP2PEStatus2 error = MiuraResponseP2PEStatus2.wrap(MiuraResponse.parseMagic(new IsoBlockFrame((byte) 0x01, (byte) 0x00, bytes(0xE1, 0x05, 0xDF, 0xAE, 0x01, 0x01, 0x80, 0x90, 0x00))));
        assertEquals(KeyStatus.ERROR, error.getKeyStatus());
    }
}
