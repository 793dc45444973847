/*
 * Decodes a card-detection reply. The base constructor splits off status, sub-status and payload,
 * and any payload is then read here as flat BER-TLV objects. VerifoneResponse.parseTlvObjects
 * walks those objects, descending into constructed ones, and calls the handlePrimitiveTlv override
 * for each primitive. That override stores the account number, cardholder name, track 2 data, its
 * KSN and the service code as strings. Whether a payload is present at all also decides the
 * reported card type.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.tags.CardholderNameTlv;
import io.mpos.accessories.verifone.messages.tags.PanCardRecognitionTlv;
import io.mpos.accessories.verifone.messages.tags.ServiceCodeTlv;
import io.mpos.accessories.verifone.messages.tags.Track2DataTlv;
import io.mpos.accessories.verifone.messages.tags.Track2KsnTlv;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;

public class CardDetectionResponse extends VerifoneResponse {

    /**
     * Each of these fields stays null unless its matching tag appears in the payload.
     */
    private String maskedAccountNumber;
    private String cardholderName;
    private String sredData;
    private String sredKsn;
    private String serviceCode;

    /**
     * None of the status factories carries a payload, so their card type is ICC and all parsed
     * fields stay null.
     */
    public static CardDetectionResponse statusOk() {
        return new CardDetectionResponse(new byte[]{(byte) 0x90, 0x00});
    }

    public static CardDetectionResponse statusReady() {
        return new CardDetectionResponse(new byte[]{(byte) 0x64, 0x00});
    }

    public static CardDetectionResponse statusCardDetected() {
        return new CardDetectionResponse(new byte[]{(byte) 0x65, 0x00});
    }

    public static CardDetectionResponse statusPinRequired() {
        return new CardDetectionResponse(new byte[]{(byte) 0x66, 0x00});
    }

    public CardDetectionResponse(byte[] data) {
        super(data);
        // Parsing is skipped on an empty payload, which leaves every parsed field null.
        if (getPayload().length > 0) {
            parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(getPayload()));
        }
    }

    @Override
    protected void handlePrimitiveTlv(PrimitiveTlv tlv) {
        // These are independent ifs rather than else-if, so each tag is tested separately; if a
        // tag appears twice, the value handled last wins.
        if (tlv.hasThisTag(PanCardRecognitionTlv.tag)) {
            maskedAccountNumber = PanCardRecognitionTlv.fromTlv(tlv).getValueAsString();
        }
        if (tlv.hasThisTag(CardholderNameTlv.tag)) {
            cardholderName = CardholderNameTlv.fromTlv(tlv).getValueAsString();
        }
        if (tlv.hasThisTag(Track2DataTlv.tag)) {
            sredData = Track2DataTlv.fromTlv(tlv).getValueAsString();
        }
        if (tlv.hasThisTag(Track2KsnTlv.tag)) {
            sredKsn = Track2KsnTlv.fromTlv(tlv).getValueAsString();
        }
        if (tlv.hasThisTag(ServiceCodeTlv.tag)) {
            serviceCode = ServiceCodeTlv.fromTlv(tlv).getValueAsString();
        }
    }

    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getSredData() {
        return sredData;
    }

    public String getSredKsn() {
        return sredKsn;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    /**
     * Any payload at all, even one without card tags, yields MAGSTRIPE; a bare two-byte status
     * reply yields ICC.
     */
    public AbstractCardProcessingModule.CardType getCardType() {
        return getPayload().length > 0 ? AbstractCardProcessingModule.CardType.MAGSTRIPE : AbstractCardProcessingModule.CardType.ICC;
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(getStatus());
    }


    /**
     * Compares status and sub-status only, so two replies carrying different card data are equal;
     * this matches the inherited hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof CardDetectionResponse)) return false;

        CardDetectionResponse response = (CardDetectionResponse) o;

        return getStatus().equals(response.getStatus())
                && getSubStatus().equals(response.getSubStatus());
    }

    @Override
    public String toString() {
        return "VerifoneE105CardDetectionResponse{" +
                "cardType='" + getCardType() + '\'' +
                "mMaskedAccountNumber='" + maskedAccountNumber + '\'' +
                ", mCardholderName='" + cardholderName + '\'' +
                ", mSredData='" + sredData + '\'' +
                ", mSredKSN='" + sredKsn + '\'' +
                ", mServiceCode='" + serviceCode + '\'' +
                '}';
    }
}
