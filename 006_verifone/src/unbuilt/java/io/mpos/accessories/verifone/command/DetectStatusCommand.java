/*
 * Builds a four-byte request on the card-detect class with instruction 0x00, ending in a parameter
 * byte that chooses polling (0x00) or waiting (0x01). Instances come only from the two factories,
 * so the parameter is always one of these two values.
 */
package io.mpos.accessories.verifone.command;

import io.mpos.accessories.verifone.protocol.CommandClass;

public class DetectStatusCommand extends BaseCommand {

    private final byte param;

    public static DetectStatusCommand createPoll() {
        return new DetectStatusCommand((byte)0x00);
    }

    public static DetectStatusCommand createWait() {
        return new DetectStatusCommand((byte)0x01);
    }

    private DetectStatusCommand(final byte param) {
        this.param = param;
    }

    public CommandClass getSource() {
        return CommandClass.CARD_DETECT;
    }

    public byte getInstruction() {
        return 0x00;
    }

    public byte getParam() {
        return param;
    }

    /**
     * The layout matches CardDetectCommand's, but the fourth byte here holds the poll or wait flag
     * instead of a timeout.
     */
    @Override
    public byte[] buildCommand() {
        return new byte[] {
                getSource().getCode(),
                getInstruction(),
                getSecureChannel(),
                getParam()
        };
    }
}
