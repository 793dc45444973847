/*
 * Decodes an unsolicited card status message into flags and optional track data. After validate,
 * the two-byte card status value is split into four bit flags, and then each optional tag is
 * looked up on its own. A tag whose lookup throws MiuraResponseException leaves its field null, so
 * one missing tag never hides the others. Instances come only from wrap, and the getters just
 * return what the constructor stored.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.tlv.MaskedTrack2;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.tlv.SredData;
import io.mpos.accessories.miura.tlv.SredKeySerialNumber;
import io.mpos.specs.mpivipa.TagMpiVipaCardStatus;
import io.mpos.specs.mpivipa.TagMpiVipaTrack1;
import io.mpos.specs.mpivipa.TagMpiVipaTrack2;
import io.mpos.specs.mpivipa.TagMpiVipaTrack3;

public class MiuraUnsolicitedCardStatusChanged extends MiuraResponse {

    private boolean cardPresent;
    private boolean emvCompatible;
    private boolean swiped;
    private boolean contactless;

    private String maskedTrack2;
    private byte[] rawTrack2;
    private String track1;
    private String track2;
    private String track3;
    private String sredData;
    private String sredKsn;

    private MiuraUnsolicitedCardStatusChanged(MiuraResponse response) {
        super(response);
        validate();

        // The status tag is read outside any try, so a failure here makes wrap throw; the value
        // must hold at least two bytes or the index into byte 1 throws.
        TagMpiVipaCardStatus cardStatus = TagMpiVipaCardStatus.wrap(findPrimitiveTlv(TagMpiVipaCardStatus.TAG_BYTES));
        final byte cardStatusFirst = cardStatus.getValue()[0];
        // Bit masks test single bits; for example a first byte of 0x03 sets both cardPresent and
        // emvCompatible, while 0x01 sets only cardPresent.
        cardPresent =   (cardStatusFirst & 0x01) == 0x01;
        emvCompatible = (cardStatusFirst & 0x02) == 0x02;
        final byte cardStatusSecond = cardStatus.getValue()[1];
        // For example a second byte of 0x0A sets both swiped and contactless, 0x02 only swiped,
        // and 0x08 only contactless.
        swiped =        (cardStatusSecond & 0x02) == 0x02;
        contactless =   (cardStatusSecond & 0x08) == 0x08;

        try {
            // Both track 2 fields come from the same TLV, one as a string and one as the raw
            // bytes, so they are either both set or both null.
            MaskedTrack2 masked = MaskedTrack2.fromPrimitive(findPrimitiveTlv(MaskedTrack2.tagBytes));
            maskedTrack2 = masked.getValueAsString();
            rawTrack2 = masked.getValue();
        } catch (MiuraResponseException ignored) {
            //IGNORED, not available always.
        }
        try {
            sredData = SredData.fromPrimitive(findPrimitiveTlv(SredData.tagBytes)).getValueAsString();
        } catch (MiuraResponseException ignored) {
            //IGNORED, not available always.
        }
        try {
            sredKsn = SredKeySerialNumber.fromPrimitive(findPrimitiveTlv(SredKeySerialNumber.tagBytes)).getValueAsString();
        } catch (MiuraResponseException ignored) {
            //IGNORED, not available always.
        }
        try {
            // The three track lookups are independent; a message carrying only track 2 leaves
            // track1 and track3 null.
            track1 = TagMpiVipaTrack1.wrap(findPrimitiveTlv(TagMpiVipaTrack1.TAG_BYTES)).getValueAsString();
        } catch (MiuraResponseException ignored) {
            //IGNORED, not available always.
        }
        try {
            track2 = TagMpiVipaTrack2.wrap(findPrimitiveTlv(TagMpiVipaTrack2.TAG_BYTES)).getValueAsString();
        } catch (MiuraResponseException ignored) {
            //IGNORED, not available always.
        }
        try {
            track3 = TagMpiVipaTrack3.wrap(findPrimitiveTlv(TagMpiVipaTrack3.TAG_BYTES)).getValueAsString();
        } catch (MiuraResponseException ignored) {
            //IGNORED, not available always.
        }
    }

    public static MiuraUnsolicitedCardStatusChanged wrap(MiuraResponse response) {
        return new MiuraUnsolicitedCardStatusChanged(response);
    }

    @Override
    protected boolean expectsUnsolicited() {
        return true;
    }

    @Override
    protected byte[][] expectedTags() {
        // Names the E1 template and the card status tag, the two tags the constructor reads
        // without a try; the optional ones are not listed.
        return new byte[][] { ResponseTemplateE1Tlv.TAG, TagMpiVipaCardStatus.TAG_BYTES };
    }

    public boolean isCardPresent() {
        return cardPresent;
    }

    /**
     * Returns the same bit 0 flag as isCardPresent and isIccPresent; the three getters cannot
     * disagree.
     */
    public boolean isCardInserted() {
        return cardPresent;
    }

    public boolean isIccPresent() {
        return cardPresent;
    }

    public boolean isEmvCompatible() {
        return emvCompatible;
    }

    public boolean isContactlessPresent() {
        return contactless;
    }

    public boolean isMagstripePresent() {
        return swiped;
    }

    /**
     * Same flag as isMagstripePresent, taken from bit 0x02 of the second status byte.
     */
    public boolean isSwiped() {
        return swiped;
    }

    public String getMaskedTrack2() {
        return maskedTrack2;
    }

    /**
     * The masked track 2 value as bytes, or null when that tag was not in the message.
     */
    public byte[] getRawTrack2() {
        return rawTrack2;
    }

    public String getUnencryptedTrack1() {
        return track1;
    }

    public String getUnencryptedTrack2() {
        return track2;
    }

    public String getUnencryptedTrack3() {
        return track3;
    }

    public String getSredData() {
        return sredData;
    }

    public String getSredKsn() {
        return sredKsn;
    }
}
