/*
 * Builds a request that steps through application configurations, selecting either the first entry
 * or the next one. The mode byte is wrapped in a one-item TLV container. That container is passed
 * as the payload of the IJack EMV_APP_GET_CONFIG message, with P2 fixed at 0x02. The factories
 * allow only FIRST and NEXT.
 */
package io.mpos.accessories.verifone.messages.commands;

import io.mpos.accessories.verifone.messages.DataObjectType;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;

public class EmvAppConfigCommand extends VerifoneCommand {

    private static final byte[] configTag = {(byte) 0xdf, (byte) 0x66};

    private AppConfigMode mode;

    public static EmvAppConfigCommand createFirst() {
        return new EmvAppConfigCommand(AppConfigMode.FIRST);
    }

    public static EmvAppConfigCommand createNext() {
        return new EmvAppConfigCommand(AppConfigMode.NEXT);
    }

    private EmvAppConfigCommand(AppConfigMode mode) {
        this.mode = mode;
    }

    public byte getP2() {
        return 0x02;
    }

    public byte[] buildTlv() {
        PrimitiveTlv tlv = new PrimitiveTlv(
                EmvAppConfigCommand.configTag,
                new byte[]{mode.getValue()}
        );

        ConstructedTlv ct = new ConstructedTlv(new byte[]{DataObjectType.TLV.getValue()});
        ct.addItem(tlv);
        return ct.serialize();
    }

    @Override
    public byte[] toBytes() {
        // A message object is fetched on each call. P2 and the secure channel are set on it before
        // getCommand builds the bytes around the TLV payload.
        com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage msg = com.verifone.vmf.ijack.IJackCommand.EMV_APP_GET_CONFIG.getCommandMessage();
        msg.setP2(getP2());
        msg.setSecureChannel(getSecureChannel());
        return msg.getCommand(buildTlv());
    }

}
