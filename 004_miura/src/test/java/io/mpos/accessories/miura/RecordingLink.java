package io.mpos.accessories.miura;

import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A link that keeps what the accessory sends, for tests that feed the reader's answers by hand, and the helpers to
 * build those answers.
 */
public final class RecordingLink extends CommunicationModule {

    /**
     * Every frame the accessory sends, in order, kept as given; tests read the latest one to see
     * which command went out.
     */
    public final List<byte[]> sent = new ArrayList<>();

    @Override
    public void connect(CommunicationDelegate delegate, SuccessFailureListener listener) {
    }

    @Override
    public void disconnect(SuccessFailureListener listener) {
    }

    @Override
    public void sendData(byte[] data) {
        // Nothing goes to a device, so a test must answer each command itself with receivedData
        // before the next command follows.
        sent.add(data);
    }

    /**
     * The frame sent at the index, in hex.
     */
    public String hex(int index) {
        return ByteHelper.toHexShortString(sent.get(index));
    }

    /**
     * Builds a TLV with a one-, two- or three-byte tag and a one-byte length, so it takes values
     * of up to 255 bytes. Example: tlv(0xDFA208, "4217") gives DF A2 08 04 34 32 31 37.
     */
    public static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Tag bytes are written high to low, and only as many as the tag needs: 0xE1 gives E1,
        // 0xDFA205 gives DF A2 05.
        if (tag > 0xFFFF) {
            out.write(tag >> 16);
        }
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        // write(int) keeps only the low 8 bits, so a longer value's length wraps.
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /**
     * A reader's frame: the data, then 90 00.
     */
    public static byte[] frame(byte pcb, byte[] data) {
        // Two bytes longer than the data to hold the status word. The last byte is never set and
        // stays 0 from the array's creation, which gives 90 00.
        byte[] inf = new byte[data.length + 2];
        System.arraycopy(data, 0, inf, 0, data.length);
        inf[data.length] = (byte) 0x90;
        return new IsoBlockFrame((byte) 0x01, pcb, inf).serialize();
    }

    /**
     * Joins the parts in the order given; no parts gives an empty array.
     */
    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
