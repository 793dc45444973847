/*
 * Decodes the card status TLV of a response into six flags. The chip card state comes from the
 * first value byte; the PIN, stripe and contactless state come from the low four bits of the
 * second.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.ResponseTemplateTlv;
import io.mpos.specs.mpivipa.TagMpiVipaCardStatus;

public class MiuraResponseCardStatus extends MiuraResponse {

    private boolean chipCardInserted;
    private boolean chipCardPowered;
    private boolean pinRequired;
    private boolean pinBypassed;
    private boolean magneticStripeRead;
    private boolean contactlessCardPresent;

    private MiuraResponseCardStatus(MiuraResponse miuraResponse) {
        super(miuraResponse);
        validate();
        TagMpiVipaCardStatus cardStatus = TagMpiVipaCardStatus.wrap(getTlv(TagMpiVipaCardStatus.TAG_BYTES));
        // The value needs at least two bytes, or ArrayIndexOutOfBoundsException is thrown. A first
        // byte of 0x03 sets both inserted and powered.
        byte b_one = cardStatus.getValue()[0];
        chipCardInserted = (b_one & 0b01) == 0b01;
        chipCardPowered = (b_one & 0b10) == 0b10;

        byte b_two = cardStatus.getValue()[1];
        // A second byte of 0x05 sets pinRequired and magneticStripeRead and clears the other two;
        // bits above the fourth are ignored.
        pinRequired = (b_two & 0b0001) == 0b0001;
        pinBypassed = (b_two & 0b0010) == 0b0010;
        magneticStripeRead = (b_two & 0b0100) == 0b0100;
        contactlessCardPresent = (b_two & 0b1000) == 0b1000;
    }

    public static MiuraResponseCardStatus wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseCardStatus(miuraResponse);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{ResponseTemplateTlv.tag, TagMpiVipaCardStatus.TAG_BYTES};
    }
}
