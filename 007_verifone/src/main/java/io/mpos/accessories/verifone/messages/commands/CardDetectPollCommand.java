package io.mpos.accessories.verifone.messages.commands;

import io.mpos.accessories.verifone.messages.ModuleType;

public class CardDetectPollCommand extends VerifoneCommand {

    /**
     * Used when no duration is given.
     */
    private byte pollCount = (byte) 0xff;

    public CardDetectPollCommand() {}

    /**
     * Create card detect command with desired amount of time.
     * @param millis for how long it should poll for card.
     */
    public CardDetectPollCommand(long millis) {
        // One count per 500 ms with integer division: 10000 ms gives 20 and 499 ms gives 0. The
        // cast keeps the low 8 bits, so 128000 ms (256) wraps to 0.
        this.pollCount = (byte) (millis / 500);
    }


    public ModuleType getMessageType() {
        return ModuleType.CARD_DETECT;
    }

    public byte getCommandCode() {
        return 0x01;
    }

    public byte getPollCount() {
        return pollCount;
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{
                this.getMessageType().getValue(),
                this.getCommandCode(),
                this.getSecureChannel(),
                this.getPollCount()
        };
    }

}
