/*
 * Checks ISO 7816 APDUs both ways: commands serialized from header bytes with optional data and an
 * optional expected length, and responses split into data and status word.
 */
package io.mpos.specs;

import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.iso7816.ApduResponse;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ApduTest {

    @Test
    public void buildsShortCommands() {
        // A header-only command serializes to its four bytes. An Le byte is appended as it is, and
        // data is preceded by its length, so FF gets Lc 01 before it and E0 01 00 gets 03.
        assertEquals("D0FF0000", ByteHelper.toHexShortString(new ApduCommand((byte) 0xD0, (byte) 0xFF, (byte) 0, (byte) 0).serialize()));
        assertEquals("00B00102FC", ByteHelper.toHexShortString(new ApduCommand((byte) 0, (byte) 0xB0, (byte) 1, (byte) 2, (byte) 0xFC).serialize()));
        assertEquals("00B0800101FFFC", ByteHelper.toHexShortString(new ApduCommand((byte) 0, (byte) 0xB0, (byte) 0x80, (byte) 1, new byte[]{(byte) 0xFF}, (byte) 0xFC).serialize()));
        assertEquals("DED2000003E00100", ByteHelper.toHexShortString(new ApduCommand((byte) 0xDE, (byte) 0xD2, (byte) 0, (byte) 0, ByteHelper.fromHexString("E0 01 00")).serialize()));
    }

    @Test
    public void readsDataAndStatusWord() {
        ApduResponse ok = ApduResponse.deserialize(ByteHelper.fromHexString("E1 00 90 00"));
        ApduResponse cancelled = ApduResponse.deserialize(ByteHelper.fromHexString("9F 41"));
        ApduResponse notFound = ApduResponse.deserialize(ByteHelper.fromHexString("6A 82"));

        assertArrayEquals(ByteHelper.fromHexString("E1 00"), ok.getData());
        assertEquals(0x10, ok.getSWCode());
        // A two-byte response is all status word, so its data is empty.
        assertEquals(0, cancelled.getData().length);
        assertEquals(0x41, cancelled.getSWCode());
        assertEquals(0x6A82, notFound.getSWCode());
    }
}
