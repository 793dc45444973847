/*
 * Builds an APDU with CLA 0x00 and INS 0xD7 whose template holds three items in order: an
 * OffsetTlv of offset, an Offset of length, and a Timeout in milliseconds from terminalInfo. P1 is
 * 0x01 when finalFlag is set and 0x00 otherwise.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.tlv.Offset;
import io.mpos.accessories.miura.tlv.OffsetTlv;
import io.mpos.accessories.miura.tlv.Timeout;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class TransactionDataCommand extends BaseCommand {
    private int offset;
    private int length;
    private int terminalInfo;
    /**
     * The only constructor always overwrites this initial value.
     */
    private boolean finalFlag = false;

    public TransactionDataCommand(int offset, int length, int terminalInfo, boolean finalFlag) {
        // 16777215 is 0xFFFFFF, the largest value that fits in the three bytes OffsetTlv writes;
        // length is held to the same limit.
        if (offset > 16777215) {
            throw new IllegalArgumentException("offset must be <= 16777215");
        }
        if (length > 16777215) {
            throw new IllegalArgumentException("length must be <= 16777215");
        }

        this.offset = offset;
        this.length = length;
        this.terminalInfo = terminalInfo;
        this.finalFlag = finalFlag;
    }


    @Override
    public ApduCommand buildCommand() {


        final OffsetTlv offsetTlv = OffsetTlv.create(offset);
        final Offset offsetTag = Offset.fromValue(length);
        final Timeout timeout = Timeout.fromMillis(terminalInfo);

        ConstructedTlv constructedTlv = new TagMpiVipaTemplateCommand(new TlvObject[]{offsetTlv, offsetTag, timeout});
        byte[] data = constructedTlv.serialize();
        return command((byte) 0x00, (byte) 0xD7, finalFlag ? (byte) 0x01 : (byte) 0x00, (byte) 0x00, data);
    }
}
