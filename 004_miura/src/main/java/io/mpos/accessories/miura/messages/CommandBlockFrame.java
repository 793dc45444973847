/*
 * Puts header data into an ISO block frame, always passing the bytes 0x1 and 0.
 */
package io.mpos.accessories.miura.messages;

import io.mpos.specs.iso7816.IsoBlockFrame;

public final class CommandBlockFrame extends IsoBlockFrame {
    public CommandBlockFrame(byte nad, byte[] headerData) {
        super((byte) 0x1, (byte) 0, headerData);
    }
}
