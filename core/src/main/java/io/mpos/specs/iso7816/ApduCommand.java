/*
 * Holds the header bytes, optional data and optional expected length of a command, and serializes
 * them into the bytes sent to the card. The four public constructors cover each mix of data and
 * Le. They pass Le boxed, so null marks that it is absent.
 */
package io.mpos.specs.iso7816;

import java.io.ByteArrayOutputStream;

/**
 * An ISO 7816-4 command APDU in short form: CLA INS P1 P2 [Lc data] [Le].
 */
public class ApduCommand {

    private final byte cla;
    private final byte ins;
    private final byte p1;
    private final byte p2;
    private final byte[] data;
    /**
     * Null when the command carries no Le byte, and serialize then ends after the data.
     */
    private final Byte le;

    public ApduCommand(byte cla, byte ins, byte p1, byte p2) {
        this(cla, ins, p1, p2, null, null);
    }

    public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        this(cla, ins, p1, p2, data, null);
    }

    public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte le) {
        this(cla, ins, p1, p2, null, (Byte) le);
    }

    public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data, byte le) {
        this(cla, ins, p1, p2, data, (Byte) le);
    }

    private ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data, Byte le) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.data = data;
        this.le = le;
    }

    public byte getCla() {
        return cla;
    }

    public byte getIns() {
        return ins;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cla);
        out.write(ins);
        out.write(p1);
        out.write(p2);
        // Null or empty data leaves out both Lc and data, so a header with only Le 00 serializes
        // as CLA INS P1 P2 00.
        if (data != null && data.length > 0) {
            // Lc is a single byte here, so 255 data bytes is the most allowed.
            if (data.length > 0xFF) {
                throw new IllegalStateException("Data of " + data.length + " bytes exceeds a short APDU");
            }
            out.write(data.length);
            out.writeBytes(data);
        }
        if (le != null) {
            out.write(le);
        }
        return out.toByteArray();
    }
}
