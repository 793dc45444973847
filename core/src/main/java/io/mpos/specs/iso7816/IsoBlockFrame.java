package io.mpos.specs.iso7816;

import java.io.ByteArrayOutputStream;

/**
 * An ISO 7816-3 T=1 block: prologue (NAD, PCB, LEN), information field, epilogue (LRC, the XOR of all bytes before it).
 */
public class IsoBlockFrame {

    private final byte nad;
    private final byte pcb;
    private final byte[] inf;

    public IsoBlockFrame(byte nad, byte pcb, byte[] inf) {
        this.nad = nad;
        this.pcb = pcb;
        this.inf = inf == null ? new byte[0] : inf;
    }

    public byte getNad() {
        return nad;
    }

    public byte getPcb() {
        return pcb;
    }

    public byte[] getInf() {
        return inf;
    }

    public byte[] serialize() {
        if (inf.length > 0xFE) {
            throw new IllegalStateException("INF of " + inf.length + " bytes exceeds 254");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(nad);
        out.write(pcb);
        out.write(inf.length);
        out.writeBytes(inf);
        out.write(lrc(out.toByteArray(), out.size()));
        return out.toByteArray();
    }

    /**
     * The epilogue of a block: the XOR of its first length bytes.
     */
    public static byte lrc(byte[] bytes, int length) {
        byte lrc = 0;
        for (int i = 0; i < length; i++) {
            lrc ^= bytes[i];
        }
        return lrc;
    }
}
