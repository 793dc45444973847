/*
 * Builds a callback reply that carries an optional integer item and an optional boolean item
 * inside one TLV container. The container follows the message-type and version header bytes.
 * Fields left null are omitted, so the container may be empty.
 */
package io.mpos.accessories.verifone.messages.callbacks.responses;

import io.mpos.accessories.verifone.messages.DataObjectType;
import io.mpos.accessories.verifone.messages.ModuleType;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IntegerCallbackResponse extends VerifoneCommand {

    private static final byte[] integerTag = {(byte) 0xdf, (byte) 0x75};
    private static final byte[] booleanTag = {(byte) 0xdf, (byte) 0x7f};

    private Integer intValue;
    private Boolean boolValue;

    /**
     * Stores the value boxed; a non-null value is what makes serializeTlv include the integer
     * item.
     */
    public void setIntValue(int value) {
        this.intValue = value;
    }

    public ModuleType getMessageType() {
        return ModuleType.CALLBACK;
    }

    public byte getVersion() {
        return 1;
    }

    public byte[] serializeTlv() {
        ConstructedTlv tlv = new ConstructedTlv(new byte[]{DataObjectType.TLV.getValue()});

        if (intValue != null) {
            // Only the low byte of the integer is sent. For example, 5 becomes 0x05, while 300
            // becomes 0x2C because byteValue drops the higher bits.
            tlv.addItem(new PrimitiveTlv(integerTag, new byte[]{intValue.byteValue()}));
        }

        if (boolValue != null) {
            tlv.addItem(new PrimitiveTlv(booleanTag, new byte[]{boolValue ? (byte) 0x01 : (byte) 0x00}));
        }

        return tlv.serialize();
    }

    @Override
    public byte[] toBytes() {
        // An IOException from write yields an empty array instead of a partial message.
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
