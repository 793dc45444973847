package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.tags.CardSerialNumberTag;
import io.mpos.accessories.miura.tags.CardStatus;
import io.mpos.accessories.miura.tags.CardTypeTag;
import io.mpos.accessories.miura.tags.MaskedTrack2;
import io.mpos.accessories.miura.tags.ResponseTemplate;
import io.mpos.accessories.miura.tags.Track3;

public class MiuraUnsolicitedCardStatusChanged extends MiuraResponse {

    private boolean cardPresent;
    private boolean cardReadable;
    private boolean emvCard;
    private boolean swiped;
    private boolean manualEntry;
    private boolean contactless;

    private String cardType;
    private String cardSerialNumber;
    private String cardAid;
    private String cardApplicationLabel;

    private MiuraUnsolicitedCardStatusChanged(MiuraResponse response) {
        super(response);
        validate();

        CardStatus cardStatus = CardStatus.fromTlv(findPrimitiveTlv(CardStatus.tag));

        final byte cardStatusFirst = cardStatus.getValue()[0];
        cardPresent =  (cardStatusFirst & 0x01) == 0x01;
        cardReadable = (cardStatusFirst & 0x02) == 0x02;

        final byte cardStatusSecond = cardStatus.getValue()[1];
        emvCard =       (cardStatusSecond & 0x01) == 0x01;
        swiped =        (cardStatusSecond & 0x02) == 0x02;
        manualEntry =   (cardStatusSecond & 0x04) == 0x04;
        contactless =   (cardStatusSecond & 0x08) == 0x08;

        try {
            cardAid = MaskedTrack2.fromTlv(findPrimitiveTlv(MaskedTrack2.tag)).getValueAsString();
        } catch (MiuraResponseException ignored) {
            //IGNORED, not available always.
        }

        try {
            cardType = CardTypeTag.fromTlv(findPrimitiveTlv(CardTypeTag.tag)).getValueAsString();
        } catch (MiuraResponseException ignored) {
            //IGNORED, not available always.
        }

        try {
            cardSerialNumber = CardSerialNumberTag.fromTlv(findPrimitiveTlv(CardSerialNumberTag.tag)).getValueAsString();
        } catch (MiuraResponseException ignored) {
            //IGNORED, not available always.
        }

        try {
            cardApplicationLabel = Track3.fromTlv(findPrimitiveTlv(Track3.tag)).getValueAsString();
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
    protected byte[][] getExpectedTags() {
        return new byte[][] { ResponseTemplate.tag, CardStatus.tag };
    }

    public boolean getCardPresent() {
        return cardPresent;
    }

    public boolean getCardReadable() {
        return cardReadable;
    }

    public boolean getEmvCard() {
        return emvCard;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardSerialNumber() {
        return cardSerialNumber;
    }

    public String getCardAid() {
        return cardAid;
    }

    public String getCardApplicationLabel() {
        return cardApplicationLabel;
    }
}
