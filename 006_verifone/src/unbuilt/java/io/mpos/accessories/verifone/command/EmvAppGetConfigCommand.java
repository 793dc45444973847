/*
 * Builds the request for an EMV application configuration record, either the first one or the next
 * one. The mode byte is placed in a single DF66 item inside a constructed TLV container. That
 * serialized container becomes the payload of the library's app-get-config message, with P2 set to
 * 2 and the base secure channel.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

import io.mpos.accessories.verifone.protocol.TagType;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;

public class EmvAppGetConfigCommand extends BaseCommand {

    /**
     * Tag of the only item in the container, whose one-byte value is the mode.
     */
    private final static byte[] configTag = new byte[] { (byte)0xdf, 0x66 };

    private ConfigMode mode;

    public static EmvAppGetConfigCommand createFirst() { return new EmvAppGetConfigCommand(ConfigMode.FIRST); }

    public static EmvAppGetConfigCommand createNext() { return new EmvAppGetConfigCommand(ConfigMode.NEXT); }

    private EmvAppGetConfigCommand(final ConfigMode mode) { this.mode = mode; }

    public byte getP2() { return 2; }

    /**
     * Builds a container with tag TagType.TLV that holds one item, DF66 with value 0x11 for
     * createFirst or 0x12 for createNext.
     */
    public byte[] buildConfigTlv() {
        PrimitiveTlv configItem = new PrimitiveTlv(configTag, new byte[] { mode.getValue() });
        ConstructedTlv configList = new ConstructedTlv(new byte[] { TagType.TLV.getCode() });
        configList.addItem(configItem);
        return configList.serialize();
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage iJackCommandMessage = IJackCommand.EMV_APP_GET_CONFIG.getCommandMessage();
        iJackCommandMessage.setP2(getP2());
        iJackCommandMessage.setSecureChannel(getSecureChannel());
        // The TLV from buildConfigTlv becomes the message body, so a new container is built on
        // every call.
        return iJackCommandMessage.getCommand(buildConfigTlv());
    }
}
