/*
 * Builds ISO 7816 block frames whose leading header byte is fixed at 0x01, while the caller
 * supplies the PCB and information field.
 */
package io.mpos.accessories.miura.messages;

import io.mpos.specs.iso7816.IsoBlockFrame;

public class MiuraIsoPacket extends IsoBlockFrame {

    public MiuraIsoPacket(byte pcb, byte[] inf) {
        super((byte) 0x01, pcb, inf);
    }
}
