package io.mpos.accessories.miura.messages;

import io.mpos.specs.iso7816.IsoBlockFrame;

/**
 * A command frame is an {@link IsoBlockFrame} of type 0x01 with a payload (embedded APDU command).
 */
public class CommandFrame extends IsoBlockFrame {

    /**
     * The frame type is fixed at 0x01. Callers supply only the PCB and the payload bytes.
     */
    public CommandFrame(byte pcb, byte[] data) {
        super((byte) 0x01, pcb, data);
    }

}
