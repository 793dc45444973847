/*
 * Builds a four-byte card-detect request: class code, instruction 0x01, secure channel byte, then
 * a timeout counted in 500 ms units.
 */
package io.mpos.accessories.verifone.command;

import io.mpos.accessories.verifone.protocol.CommandClass;

public class CardDetectCommand extends BaseCommand {

    /**
     * Stays -1 when no timeout is given, so the last byte goes out as 0xFF.
     */
    private byte timeoutUnits = -1;

    public CardDetectCommand() {}

    /**
     * Integer division drops any remainder, and the cast keeps only the low eight bits, so 30000
     * ms gives 60 and 128000 ms wraps to 0.
     */
    public CardDetectCommand(final long timeoutValueMs) {
        // the timeout is sent in units of 500 ms
        this.timeoutUnits = (byte)(timeoutValueMs / 500);
    }

    public CommandClass getSource() {
        return CommandClass.CARD_DETECT;
    }

    public byte getInstruction() {
        return 0x01;
    }

    public byte getTimeoutUnits() {
        return timeoutUnits;
    }

    @Override
    public byte[] buildCommand() {
        return new byte[] {
                getSource().getCode(),
                getInstruction(),
                getSecureChannel(),
                getTimeoutUnits()
        };
    }
}
