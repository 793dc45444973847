/*
 * Reads the device's card detection reply. Any data after the two status bytes is deserialized as
 * BER-TLV objects and passed to the base parseTlvObjects, which calls handlePrimitive for each
 * primitive TLV, including primitives nested inside constructed ones. handlePrimitive picks out
 * the masked account number, cardholder name, SRED data, SRED KSN and service code by tag. The
 * presence of any data marks the card as magstripe; with no data it is reported as ICC. Success
 * means sw1 equals ResponseCode.OK.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.accessories.verifone.protocol.tlv.CardholderNameTag;
import io.mpos.accessories.verifone.protocol.tlv.MaskedAccountNumberTag;
import io.mpos.accessories.verifone.protocol.tlv.ServiceCodeTag;
import io.mpos.accessories.verifone.protocol.tlv.SredDataTag;
import io.mpos.accessories.verifone.protocol.tlv.SredKsnTag;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;

public class CardDetectionResponse extends VerifoneResponse {
    /**
     * These four factories differ only in their first status byte and carry no data. Each
     * therefore reports CardType ICC and leaves every extracted field null.
     */
    public static CardDetectionResponse createOk() {
        return new CardDetectionResponse(new byte[]{(byte) 0x90, (byte) 0x00});
    }

    public static CardDetectionResponse createPendingCard() {
        return new CardDetectionResponse(new byte[]{(byte) 0x64, (byte) 0x00});
    }

    public static CardDetectionResponse createMagstripeCard() {
        return new CardDetectionResponse(new byte[]{(byte) 0x65, (byte) 0x00});
    }

    public static CardDetectionResponse createAwaitingCard() {
        return new CardDetectionResponse(new byte[]{(byte) 0x66, (byte) 0x00});
    }

    /**
     * Each field stays null unless its tag appears in the data.
     */
    private String mMaskedAccountNumber;

    private String mCardholderName;

    private String mSredData;

    private String mSredKSN;

    private String mServiceCode;

    public CardDetectionResponse(byte[] responseBytes) {
        super(responseBytes);

        // Parsing is skipped when the data part is empty, leaving all extracted fields null.
        if (getData().length > 0) {
            parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(getData()));
        }
    }

    @Override
    protected void handlePrimitive(PrimitiveTlv primitiveTlv) {
        // The checks are separate ifs, so every tag is tested on each TLV. If a tag repeats, the
        // later value overwrites the earlier one.
        if (primitiveTlv.hasThisTag(MaskedAccountNumberTag.TAG)) {
            this.mMaskedAccountNumber = MaskedAccountNumberTag.parse(primitiveTlv).getValueAsString();
        }

        if (primitiveTlv.hasThisTag(CardholderNameTag.TAG)) {
            this.mCardholderName = CardholderNameTag.parse(primitiveTlv).getValueAsString();
        }

        if (primitiveTlv.hasThisTag(SredDataTag.TAG)) {
            this.mSredData = SredDataTag.parse(primitiveTlv).getValueAsString();
        }

        if (primitiveTlv.hasThisTag(SredKsnTag.TAG)) {
            this.mSredKSN = SredKsnTag.parse(primitiveTlv).getValueAsString();
        }

        if (primitiveTlv.hasThisTag(ServiceCodeTag.TAG)) {
            this.mServiceCode = ServiceCodeTag.parse(primitiveTlv).getValueAsString();
        }
    }

    public String getMaskedAccountNumber() {
        return mMaskedAccountNumber;
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    public String getSredData() {
        return mSredData;
    }

    public String getSredKsn() {
        return mSredKSN;
    }

    public String getServiceCode() {
        return mServiceCode;
    }

    /**
     * Decided only by whether any data followed the status bytes, not by which tags were found.
     * For example, a reply of only two status bytes gives ICC, while data with none of the five
     * tags still gives MAGSTRIPE.
     */
    public AbstractCardProcessingModule.CardType getCardType() {
        return getData().length > 0 ? AbstractCardProcessingModule.CardType.MAGSTRIPE : AbstractCardProcessingModule.CardType.ICC;
    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.OK.equals(this.getSw1());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof CardDetectionResponse)) {
            return false;
        }

        final CardDetectionResponse response = (CardDetectionResponse) o;

        // Compares status codes only; the parsed card fields play no part.
        return this.getSw1().equals(response.getSw1()) && this.getSw2().equals(response.getSw2());
    }

    @Override
    public String toString() {
        // The string includes every extracted field as parsed, such as the masked number and the
        // SRED values, plus the derived card type.
        return "VerifoneE105CardDetectionResponse{" +
                "cardType='" + getCardType() + '\'' +
                "mMaskedAccountNumber='" + mMaskedAccountNumber + '\'' +
                ", mCardholderName='" + mCardholderName + '\'' +
                ", mSredData='" + mSredData + '\'' +
                ", mSredKSN='" + mSredKSN + '\'' +
                ", mServiceCode='" + mServiceCode + '\'' +
                '}';
    }
}
