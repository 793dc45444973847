package io.mpos.accessories.miura.modules;

import io.mpos.specs.iso7816.IsoBlockFrame;

import java.io.ByteArrayOutputStream;

/**
 * Joins chained frames: a frame with the chaining bit (PCB 0x01) set is held until the frame that ends the chain.
 */
public class MiuraFrameUnwrapper {

    private static final int CHAINING = 0x01;

    private final ByteArrayOutputStream chained = new ByteArrayOutputStream();

    /**
     * @return the whole frame, or null while the chain is not complete
     */
    public IsoBlockFrame unwrap(final IsoBlockFrame frame) {
        chained.write(frame.getInf(), 0, frame.getInf().length);
        if ((frame.getPcb() & CHAINING) == CHAINING) {
            return null;
        }
        final byte[] inf = chained.toByteArray();
        chained.reset();
        return new IsoBlockFrame(frame.getNad(), (byte) (frame.getPcb() & ~CHAINING), inf);
    }
}
