/*
 * Builds a fixed four-byte card-detect message: module type, command code 0x00, the secure-channel
 * byte and a mode byte. Because the constructor is private, the two factory methods limit the mode
 * to 0x00 or 0x01.
 */
package io.mpos.accessories.verifone.messages.commands;

import io.mpos.accessories.verifone.messages.ModuleType;

public class CardDetectModeCommand extends VerifoneCommand {

    private final byte mode;

    public static CardDetectModeCommand createModeZero(){
        return new CardDetectModeCommand((byte) 0x00);
    }

    public static CardDetectModeCommand createModeOne(){
        return new CardDetectModeCommand((byte) 0x01);
    }

    private CardDetectModeCommand(byte mode) {
        this.mode = mode;
    }

    public ModuleType getMessageType() {
        return ModuleType.CARD_DETECT;
    }

    public byte getCommandCode() {
        return 0x00;
    }

    public byte getMode() {
        return mode;
    }

    @Override
    public byte[] toBytes() {
        // The byte order here is the wire layout. getSecureChannel comes from the base class and
        // is 0 unless a subclass overrides it.
        return new byte[]{
                this.getMessageType().getValue(),
                this.getCommandCode(),
                this.getSecureChannel(),
                this.getMode()
        };
    }

}
