/*
 * Builds the mode step of the key-store exchange. A FIRST or NEXT mode byte is wrapped in a
 * one-item TLV container and sent as the payload of EMV_CAPKEY_STORE_KEY with P2 0x02. The data
 * command uses the same IJack message. The two differ only in P2, the shape of the payload and the
 * secure-channel byte.
 */
package io.mpos.accessories.verifone.messages.commands;

import io.mpos.accessories.verifone.messages.DataObjectType;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;

public class EmvCapkeyStoreModeCommand extends VerifoneCommand {

    private static final byte[] configTag = {(byte) 0xdf, (byte) 0x66};

    private CapkeyMode mode;

    public static EmvCapkeyStoreModeCommand createFirst() {
        return new EmvCapkeyStoreModeCommand(CapkeyMode.FIRST);
    }

    public static EmvCapkeyStoreModeCommand createNext() {
        return new EmvCapkeyStoreModeCommand(CapkeyMode.NEXT);
    }

    private EmvCapkeyStoreModeCommand(CapkeyMode mode) {
        this.mode = mode;
    }

    public byte getP2() {
        return 0x02;
    }

    public byte[] buildTlv() {
        PrimitiveTlv tlv = new PrimitiveTlv(
                EmvCapkeyStoreModeCommand.configTag,
                new byte[]{mode.getValue()}
        );

        ConstructedTlv ct = new ConstructedTlv(new byte[]{DataObjectType.TLV.getValue()});
        ct.addItem(tlv);
        return ct.serialize();
    }

    @Override
    public byte[] toBytes() {
        // The secure-channel byte here is the base default of 0, unlike the 0x44 used by the
        // key-data command.
        com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage msg = com.verifone.vmf.ijack.IJackCommand.EMV_CAPKEY_STORE_KEY.getCommandMessage();
        msg.setP2(getP2());
        msg.setSecureChannel(getSecureChannel());
        return msg.getCommand(buildTlv());
    }

}
