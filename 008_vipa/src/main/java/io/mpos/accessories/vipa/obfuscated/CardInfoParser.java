/*
 * Turns a card-status TLV response from the terminal into a CardReadResult. parseCardInfo reads
 * the card-present and card-fault flags, plus an approval bit from the raw status tag. It copies
 * masked track 2, SRED data and the SRED key serial number into a CardStatusInfo. It then picks a
 * card type from the flags and, for magstripe reads only, builds MagstripeInformation through the
 * injected factory. The cardStatusMessage argument is not read.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.util.DefaultMagstripeInformationFactory;
import io.mpos.accessories.vipa.util.MagstripeInformationFactory;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaCardStatus;
import io.mpos.specs.mpivipa.TagMpiVipaTrack1;
import io.mpos.specs.mpivipa.TagMpiVipaTrack2;
import io.mpos.specs.mpivipa.TagMpiVipaTrack3;

public final class CardInfoParser {

    /**
     * Builds the MagstripeInformation for magstripe reads; the constructor supplies the default
     * factory implementation.
     */
    private MagstripeInformationFactory magstripeInformationFactory;

    public CardInfoParser(DefaultMagstripeInformationFactory magstripeInformationFactory) {
        this.magstripeInformationFactory = magstripeInformationFactory;
    }

    public final CardReadResult parseCardInfo(TlvObject tlvObject, CardStatusMessage cardStatusMessage) {
        CardStatusMessage.CardStatusFlags newCardStatusFlags = CardStatusMessage.parseCardStatus(tlvObject);
        // Assumes the card status tag is present and has at least two bytes, because status[1] is
        // indexed directly. Only the lowest bit of that second byte sets approval: a second byte
        // of 0x03 approves, 0x02 does not.
        byte[] status = TagMpiVipaCardStatus.wrap(TagExtractor.extractFirstPrimitive(TagMpiVipaCardStatus.TAG_BYTES, tlvObject)).getValue();
        AbstractCardProcessingModule.CardType magstripe = null;
        CardStatusMessage.CardStatusInfo cardStatusInfo = new CardStatusMessage.CardStatusInfo();
        cardStatusInfo.setApproved((status[1] & 0x1) == 0x1);
        PrimitiveTlv tlv = TagExtractor.extractFirstPrimitive(TagMpiVipaTrack1.TAG_BYTES, tlvObject);
        if (tlv != null) {
            TagMpiVipaTrack1.wrap(tlv).getValueAsString();
        }
        PrimitiveTlv tlv2 = TagExtractor.extractFirstPrimitive(MaskedTrack1.TAG, tlvObject);
        if (tlv2 != null) {
            MaskedTrack1.fromTlv(tlv2).getValueAsString();
        }
        PrimitiveTlv tlv3 = TagExtractor.extractFirstPrimitive(TagMpiVipaTrack2.TAG_BYTES, tlvObject);
        if (tlv3 != null) {
            TagMpiVipaTrack2.wrap(tlv3).getValueAsString();
        }
        // Masked track 2 fills the first line, SRED data the second and the SRED key serial number
        // the third. Each line stays null when its tag is absent.
        PrimitiveTlv tlv4 = TagExtractor.extractFirstPrimitive(MaskedTrack2.TAG, tlvObject);
        if (tlv4 != null) {
            cardStatusInfo.setFirstLine(MaskedTrack2.fromTlv(tlv4).getValueAsString());
        }
        PrimitiveTlv tlv5 = TagExtractor.extractFirstPrimitive(TagMpiVipaTrack3.TAG_BYTES, tlvObject);
        if (tlv5 != null) {
            TagMpiVipaTrack3.wrap(tlv5).getValueAsString();
        }
        PrimitiveTlv tlv6 = TagExtractor.extractFirstPrimitive(MaskedTrack3.TAG, tlvObject);
        if (tlv6 != null) {
            MaskedTrack3.fromTlv(tlv6).getValueAsString();
        }
        PrimitiveTlv tlv7 = TagExtractor.extractFirstPrimitive(SredDataTlv.TAG_BYTES, tlvObject);
        if (tlv7 != null) {
            cardStatusInfo.setSecondLine(SredDataTlv.fromPrimitive(tlv7).getValueAsString());
        }
        PrimitiveTlv tlv8 = TagExtractor.extractFirstPrimitive(SredKeySerialNumberTlv.TAG_BYTES, tlvObject);
        if (tlv8 != null) {
            cardStatusInfo.setThirdLine(SredKeySerialNumberTlv.fromPrimitive(tlv8).getValueAsString());
        }
        // The card type is chosen in priority order. A present card with a fault gives EMV, and a
        // present card without a fault gives ICC. With no card present, an approved status gives
        // MAGSTRIPE; an unapproved one returns an empty result with no card type.
        if (newCardStatusFlags.isCardPresent() && newCardStatusFlags.isCardFault()) {
            magstripe = AbstractCardProcessingModule.CardType.EMV;
        } else if (newCardStatusFlags.isCardPresent() && !newCardStatusFlags.isCardFault()) {
            magstripe = AbstractCardProcessingModule.CardType.ICC;
        } else if (cardStatusInfo.isApproved()) {
            magstripe = AbstractCardProcessingModule.CardType.MAGSTRIPE;
        } else {
            return CardReadResult.empty();
        }
        MagstripeInformation magstripeInformation = null;
        if (magstripe == AbstractCardProcessingModule.CardType.MAGSTRIPE) {
            // A magstripe read that has neither masked track 2 nor SRED data is reported as an
            // error, not as an empty result.
            if (cardStatusInfo.getSecondLine() == null && cardStatusInfo.getFirstLine() == null) {
                return CardReadResult.error();
            }
            // The factory receives the masked track 2 string. The same string is stored as track
            // 2, together with the SRED data and the key serial number.
            magstripeInformation = this.magstripeInformationFactory.create(cardStatusInfo.getFirstLine());

            magstripeInformation.setUnencryptedTrack2(cardStatusInfo.getFirstLine());
            magstripeInformation.setSredData(cardStatusInfo.getSecondLine());
            magstripeInformation.setSredKSN(cardStatusInfo.getThirdLine());
        }
        // For EMV and ICC results the magstripe information stays null.
        return CardReadResult.of(magstripe, magstripeInformation);
    }
}
