/*
 * Builds the APDU that asks the terminal for card data, folding the requested prompts into a
 * bitmask carried in P1.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.interaction.CardDataPrompt;
import io.mpos.specs.iso7816.ApduCommand;

public final class CardDataCommand implements VipaCommand {
    /**
     * Bitmask: card number 0x01, expiry date 0x02, CVV 0x08, so card number plus CVV gives 0x09.
     * Other prompts add nothing, and repeats are harmless because bits are ORed.
     */
    private byte flags = 0x00;

    /**
     * @param flags to determine which CardData to request, which information was requested, but not provided otherwise
     */
    public CardDataCommand(CardDataPrompt[] flags) {
        for (CardDataPrompt cardDataPrompt : flags) {
            if (cardDataPrompt == CardDataPrompt.CARD_NUMBER) {
                this.flags |= 0x01;
            } else if (cardDataPrompt == CardDataPrompt.EXPIRY_DATE) {
                this.flags |= 0x02;
            } else if (cardDataPrompt == CardDataPrompt.CVV) {
                this.flags |= 0x08;
            }
        }
    }

    @Override
    public ApduCommand toApdu() {
        return new ApduCommand((byte) 0xD2, (byte) 0x14, this.flags, (byte) 0x01);
    }
}
