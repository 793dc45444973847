/*
 * Builds a callback reply whose TLV container holds up to three one-byte flag items. Each item is
 * included only when its field is non-null. The bytes are a message-type byte, version 1 and then
 * the container, the same layout as the single-flag reply. Items are always added in the order
 * first, second, third, so the receiver sees them in that order whenever they are present.
 */
package io.mpos.accessories.verifone.messages.callbacks.responses;

import io.mpos.accessories.verifone.messages.DataObjectType;
import io.mpos.accessories.verifone.messages.ModuleType;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FlagsCallbackResponse extends VerifoneCommand {

    private static final byte[] firstFlagTag = {(byte) 0xdf, (byte) 0x7c};
    private static final byte[] secondFlagTag = {(byte) 0xdf, (byte) 0x7f};
    private static final byte[] thirdFlagTag = {(byte) 0xdf, (byte) 0x6d};

    /**
     * These are boxed Booleans so that null can mean "leave this item out". A reply with all three
     * null serializes an empty container.
     */
    private Boolean firstFlag;
    private Boolean secondFlag;
    private Boolean thirdFlag;

    public void setFirstFlag(Boolean firstFlag) {
        this.firstFlag = firstFlag;
    }

    public void setThirdFlag(Boolean thirdFlag) {
        this.thirdFlag = thirdFlag;
    }

    public ModuleType getMessageType() {
        return ModuleType.CALLBACK;
    }

    public byte getVersion() {
        return 1;
    }

    public byte[] serializeTlv() {
        ConstructedTlv tlv = new ConstructedTlv(new byte[]{DataObjectType.TLV.getValue()});

        // For this item and the next, true becomes 0x01 and false becomes 0x00.
        if (firstFlag != null) {
            tlv.addItem(
                    new PrimitiveTlv(
                            firstFlagTag,
                            new byte[]{firstFlag ? (byte) 0x01 : (byte) 0x00}
                    )
            );
        }

        if (secondFlag != null) {
            tlv.addItem(
                    new PrimitiveTlv(
                            secondFlagTag,
                            new byte[]{secondFlag ? (byte) 0x01 : (byte) 0x00}
                    )
            );
        }

        if (thirdFlag != null) {
            tlv.addItem(
                    new PrimitiveTlv(
                            thirdFlagTag,
                            new byte[]{(byte) 0x01}
                    )
            );
        }

        return tlv.serialize();
    }

    @Override
    public byte[] toBytes() {
        // The catch exists because OutputStream.write(byte[]) declares IOException. If it fires,
        // the caller gets an empty array rather than a partial message.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            bos.write(getMessageType().getValue());
            bos.write(getVersion());

            bos.write(serializeTlv());

            return bos.toByteArray();
        } catch (IOException e) {
            return new byte[]{};
        }
    }

}
