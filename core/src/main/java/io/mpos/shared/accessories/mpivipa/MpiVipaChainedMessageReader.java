package io.mpos.shared.accessories.mpivipa;

import io.mpos.specs.iso7816.IsoBlockFrame;

import java.io.ByteArrayOutputStream;

/**
 * Joins the chained blocks of an MPI/VIPA message: a block whose PCB has the chaining bit (01) is followed by more,
 * the message ends with the first block without it. The message keeps the last block's NAD and PCB (whose 40 bit
 * marks it unsolicited).
 */
public class MpiVipaChainedMessageReader {

    private static final int CHAINING = 0x01;

    private final ByteArrayOutputStream mChained = new ByteArrayOutputStream();

    /**
     * @return the whole message once its last block came, else null
     */
    public synchronized IsoBlockFrame process(IsoBlockFrame frame) {
        mChained.writeBytes(frame.getInf());
        if ((frame.getPcb() & CHAINING) != 0) {
            return null;
        }
        byte[] inf = mChained.toByteArray();
        mChained.reset();
        return new IsoBlockFrame(frame.getNad(), frame.getPcb(), inf);
    }
}
