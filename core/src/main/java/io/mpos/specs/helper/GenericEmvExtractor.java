package io.mpos.specs.helper;

import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagCryptogramInformationData;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Takes the card's data elements that every EMV transaction has out of its TLV data.
 */
public final class GenericEmvExtractor {

    private GenericEmvExtractor() {
    }

    /**
     * The account number (5A, masked), track 2 equivalent (57, masked), cardholder name (5F20), expiry (5F24, as
     * YYMM) and sequence number (5F34) that the data holds.
     */
    public static void extractGenericDataToIccInformation(IccInformation iccInformation, List<? extends TlvObject> tlvObjects) {
        PrimitiveTlv pan = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(0x5A), tlvObjects);
        if (TLVHelper.isTlvNotNullAndContainsValue(pan)) {
            iccInformation.setMaskedAccountNumber(CardHelper.maskAccountNumber(ByteHelper.toHexShortString(pan.getValue()).replace("F", "")));
        }
        PrimitiveTlv track2 = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(0x57), tlvObjects);
        if (TLVHelper.isTlvNotNullAndContainsValue(track2)) {
            String track = ByteHelper.toHexShortString(track2.getValue()).replace("F", "");
            int separator = track.indexOf('D');
            String accountNumber = separator < 0 ? track : track.substring(0, separator);
            iccInformation.setMaskedTrack2(CardHelper.maskAccountNumber(accountNumber) + track.substring(accountNumber.length()));
        }
        PrimitiveTlv name = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(0x5F20), tlvObjects);
        if (TLVHelper.isTlvNotNullAndContainsValue(name)) {
            iccInformation.setCardholderName(new String(name.getValue(), StandardCharsets.ISO_8859_1).trim());
        }
        PrimitiveTlv expiry = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(0x5F24), tlvObjects);
        if (TLVHelper.isTlvNotNullAndContainsValue(expiry)) {
            iccInformation.setExpirationDate(ByteHelper.toHexShortString(expiry.getValue()).substring(0, 4));
        }
        PrimitiveTlv sequence = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(0x5F34), tlvObjects);
        if (TLVHelper.isTlvNotNullAndContainsValue(sequence)) {
            iccInformation.setCardSequenceNumber(ByteHelper.toHexShortString(sequence.getValue()));
        }
    }

    /**
     * The application's identifier (4F, else 84) and label (50) that the data holds.
     */
    public static void extractGenericDataToIccWrapper(PaymentDetailsIccWrapper wrapper, List<? extends TlvObject> tlvObjects) {
        PrimitiveTlv aid = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(0x4F), tlvObjects);
        if (!TLVHelper.isTlvNotNullAndContainsValue(aid)) {
            aid = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(0x84), tlvObjects);
        }
        if (TLVHelper.isTlvNotNullAndContainsValue(aid)) {
            wrapper.setApplicationIdentifier(aid.getValue());
        }
        PrimitiveTlv label = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(0x50), tlvObjects);
        if (TLVHelper.isTlvNotNullAndContainsValue(label)) {
            wrapper.setApplicationName(new String(label.getValue(), StandardCharsets.ISO_8859_1).trim());
        }
    }

    /**
     * The Cryptogram Information Data (9F27), or null if the data has none.
     */
    public static TagCryptogramInformationData getCryptogramInformationData(List<? extends TlvObject> tlvObjects) {
        PrimitiveTlv cid = TLVHelper.findFirstPrimitiveItemInArray(TagCryptogramInformationData.TAG_BYTES, tlvObjects);
        return TLVHelper.isTlvNotNullAndContainsValue(cid) ? TagCryptogramInformationData.wrap(cid) : null;
    }
}
