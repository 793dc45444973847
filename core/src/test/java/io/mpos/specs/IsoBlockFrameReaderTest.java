/*
 * Checks that ISO 7816 block frames are built with their prologue and LRC, and that
 * IsoBlockFrameReader cuts them from a byte stream. The reader keeps a partial frame until the
 * rest arrives and returns complete frames in order. On a wrong LRC it reports an error but still
 * parses the frames that follow. The two fields hold serialized frames that the tests share.
 */
package io.mpos.specs;

import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.IsoBlockFrameReader;
import io.mpos.specs.iso7816.IsoBlockFrame;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class IsoBlockFrameReaderTest {

    private final byte[] first = new IsoBlockFrame((byte) 0x01, (byte) 0x40, ByteHelper.fromHexString("E1 03 48 01 01 90 00")).serialize();
    private final byte[] second = new IsoBlockFrame((byte) 0x01, (byte) 0x00, ByteHelper.fromHexString("90 00")).serialize();

    @Test
    public void framesWithPrologueAndLrc() {
        // Node address 01, PCB 00, length 02, the two information bytes, then the LRC, the XOR of
        // all bytes before it: 01 ^ 02 ^ 90 = 93.
        assertEquals("01 00 02 90 00 93", ByteHelper.toHexString(second));
    }

    @Test
    public void waitsForTheRestOfAFrame() {
        IsoBlockFrameReader reader = new IsoBlockFrameReader();

        // Five bytes are the three-byte prologue and two of the seven information bytes, too few
        // for a frame.
        reader.process(Arrays.copyOfRange(first, 0, 5));
        assertFalse(reader.hasCompleteFrame());
        reader.process(Arrays.copyOfRange(first, 5, first.length));

        assertTrue(reader.hasCompleteFrame());
        IsoBlockFrame frame = reader.getNextFrame();
        assertEquals(0x40, frame.getPcb());
        assertArrayEquals(ByteHelper.fromHexString("E1 03 48 01 01 90 00"), frame.getInf());
        assertFalse(reader.hasCompleteFrame());
    }

    @Test
    public void cutsSeveralFramesFromOneDelivery() {
        IsoBlockFrameReader reader = new IsoBlockFrameReader();

        // The two trailing bytes start a third frame; they stay buffered after both full frames
        // are taken and complete a frame once the rest is processed.
        reader.process(concat(first, second, Arrays.copyOf(first, 2)));

        assertEquals(0x40, reader.getNextFrame().getPcb());
        assertEquals(0x00, reader.getNextFrame().getPcb());
        assertFalse(reader.hasCompleteFrame());
        reader.process(Arrays.copyOfRange(first, 2, first.length));
        assertTrue(reader.hasCompleteFrame());
    }

    @Test
    public void dropsAFrameWithAWrongEpilogueAndKeepsTheOthers() {
        IsoBlockFrameReader reader = new IsoBlockFrameReader();
        byte[] corrupt = first.clone();
        // Flipping the lowest bit of the last byte leaves the length right but the LRC wrong.
        corrupt[corrupt.length - 1] ^= 0x01;

        try {
            reader.process(concat(corrupt, second));
            fail("a wrong LRC must be reported");
        } catch (IllegalStateException expected) {
            // reported, as the accessory logs it
        }

        assertArrayEquals(ByteHelper.fromHexString("90 00"), reader.getNextFrame().getInf());
        assertFalse(reader.hasCompleteFrame());
    }

    private static byte[] concat(byte[]... parts) {
        byte[] result = new byte[0];
        for (byte[] part : parts) {
            int offset = result.length;
            result = Arrays.copyOf(result, offset + part.length);
            System.arraycopy(part, 0, result, offset, part.length);
        }
        return result;
    }
}
