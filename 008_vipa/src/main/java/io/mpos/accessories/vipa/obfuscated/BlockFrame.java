package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.IsoBlockFrame;

public final class BlockFrame extends IsoBlockFrame {
    /**
     * @param moreFollows 0x00 if no more block is coming, 0x01 if subsequent block should be received and appended.
     * @param payload     the payload this block contains
     */
    public BlockFrame(final byte moreFollows, final byte[] payload) {
        // Every frame passes 0x01 as its first header byte; only the more-follows flag varies.
        super((byte) 0x01, moreFollows, payload);
    }
}
