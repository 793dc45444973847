/*
 * Decodes an unsolicited card status message from the accessory into flags and optional card
 * fields. The constructor validates the response and splits the first two bytes of the card status
 * value into reader-state flags. It then tries each optional tag in turn, and those fields stay
 * null when their tag cannot be read. Instances are made only through wrap.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.MaskedTrack2Tlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateTlv;
import io.mpos.accessories.miura.obfuscated.SredDataTlv;
import io.mpos.accessories.miura.obfuscated.SredKeySerialNumberTlv;
import io.mpos.specs.mpivipa.TagMpiVipaCardStatus;
import io.mpos.specs.mpivipa.TagMpiVipaTrack1;
import io.mpos.specs.mpivipa.TagMpiVipaTrack2;
import io.mpos.specs.mpivipa.TagMpiVipaTrack3;

public class MiuraUnsolicitedCardStatusChanged extends MiuraResponse {
    /**
     * Set from bits 0 and 1 of the first card status byte.
     */
    private boolean chipPresent;
    private boolean contactlessReady;
    private boolean magstripeReady;
    /**
     * Set from bits 1 to 3 of the second card status byte.
     */
    private boolean swiped;
    private boolean manualEntry;
    private boolean fallback;

    // optional
    private byte[] rawCardData;
    private String cardholderName;
    private String expiryDate;
    private String pan;
    private String track1;
    private String track2;
    private String track3;


    private MiuraUnsolicitedCardStatusChanged(MiuraResponse response) {
        super(response);
        validate();

        TagMpiVipaCardStatus cardStatus = TagMpiVipaCardStatus.wrap(getTlv(TagMpiVipaCardStatus.TAG_BYTES));
        // The status value must hold at least two bytes. The first byte gives the chip and
        // contactless flags: 0x03 sets both, and 0x01 sets only chipPresent.
        byte b = cardStatus.getValue()[0];
        this.chipPresent = (b & 1) == 1;
        this.contactlessReady = (b & 2) == 2;

        // The second byte is read bit by bit: 1 magstripe ready, 2 swiped, 4 manual entry, 8
        // fallback. For example, 0x05 sets magstripeReady and manualEntry and leaves the other two
        // false.
        b = cardStatus.getValue()[1];
        this.magstripeReady = (b & 1) == 1;
        this.swiped = (b & 2) == 2;
        this.manualEntry = (b & 4) == 4;
        this.fallback = (b & 8) == 8;

        // Each optional tag has its own try block, so a missing tag leaves only that field null
        // and the tags after it are still read.
        try {
            // Keeps the raw bytes of the same tag that pan is read from as a string just below.
            this.rawCardData = getTlv(MaskedTrack2Tlv.tag).getValue();
        } catch (MiuraResponseException ignore) { }

        try {
            this.pan = MaskedTrack2Tlv.fromTlv(getTlv(MaskedTrack2Tlv.tag)).getValueAsString();
        } catch (MiuraResponseException ignore) { }

        try {
            this.cardholderName = SredDataTlv.fromTlv(getTlv(SredDataTlv.tag)).getValueAsString();
        } catch (MiuraResponseException ignore) { }

        try {
            this.expiryDate = SredKeySerialNumberTlv.fromTlv(getTlv(SredKeySerialNumberTlv.tag)).getValueAsString();
        } catch (MiuraResponseException ignore) { }

        try {
            this.track1 = TagMpiVipaTrack1.wrap(getTlv(TagMpiVipaTrack1.TAG_BYTES)).getValueAsString();
        } catch (MiuraResponseException ignore) { }

        try {
            this.track2 = TagMpiVipaTrack2.wrap(getTlv(TagMpiVipaTrack2.TAG_BYTES)).getValueAsString();
        } catch (MiuraResponseException ignore) { }

        try {
            this.track3 = TagMpiVipaTrack3.wrap(getTlv(TagMpiVipaTrack3.TAG_BYTES)).getValueAsString();
        } catch (MiuraResponseException ignore) { }
    }
    
    
    public static MiuraUnsolicitedCardStatusChanged wrap(MiuraResponse response) {
        return new MiuraUnsolicitedCardStatusChanged(response);
    }

    @Override
    protected final boolean isUnsolicited() {
        return true;
    }

    /**
     * The response template tag and the card status tag, the one tag the constructor reads without
     * a fallback.
     */
    @Override
    protected final byte[][] getFilterTags() {
        return new byte[][] {
                ResponseTemplateTlv.tag,
                TagMpiVipaCardStatus.TAG_BYTES,
        };
    }

    public final boolean isChipPresent() {
        return chipPresent;
    }

    public final boolean isContactlessReady() {
        return contactlessReady;
    }

    public final boolean isMagstripeReady() {
        return magstripeReady;
    }

    public final byte[] getRawCardData() {
        return rawCardData;
    }

    public final String getCardholderName() {
        return cardholderName;
    }

    public final String getExpiryDate() {
        return expiryDate;
    }

    public final String getPan() {
        return pan;
    }

    public final String getTrack3() {
        return track3;
    }

    public final String getTrack1() {
        return track1;
    }

    public final String getTrack2() {
        return track2;
    }
}
