package io.mpos.specs.helper;

import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationExpiryDate;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabel;
import io.mpos.specs.emv.TagApplicationPrimaryAccountNumberSequenceNumber;
import io.mpos.specs.emv.TagCardholderName;
import io.mpos.specs.emv.TagDedicatedFileName;

import java.util.List;

/**
 * Takes the EMV data that every card gives (account number, track 2 equivalent, expiry, name, sequence number,
 * application) into the payment details.
 */
public final class GenericEmvExtractor {

    private static final byte[] PAN = ByteHelper.intToStrippedByteArray(0x5A);
    private static final byte[] TRACK_2_EQUIVALENT = ByteHelper.intToStrippedByteArray(0x57);

    private GenericEmvExtractor() {
    }

    /**
     * The account number and the track 2 equivalent masked, the expiry date (YYMM), the cardholder's name and the
     * sequence number; what the data lacks stays as it was.
     */
    public static void extractGenericDataToIccInformation(IccInformation info, List<TlvObject> tlvObjects) {
        PrimitiveTlv pan = TLVHelper.findFirstPrimitiveItemInArray(PAN, tlvObjects);
        if (pan != null) {
            info.setMaskedAccountNumber(CardHelper.maskAccountNumber(ByteHelper.toHexShortString(pan.getValue()).replace("F", "")));
        }
        PrimitiveTlv track2 = TLVHelper.findFirstPrimitiveItemInArray(TRACK_2_EQUIVALENT, tlvObjects);
        if (track2 != null) {
            String track2Data = ByteHelper.toHexShortString(track2.getValue()).replace("F", "");
            info.setMaskedTrack2(CardHelper.maskTrack2Data(track2Data));
            if (info.getMaskedAccountNumber() == null) {
                info.setMaskedAccountNumber(CardHelper.maskAccountNumber(CardHelper.parseAccountNumberFromTrack2(track2Data)));
            }
        }
        PrimitiveTlv expiry = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationExpiryDate.TAG_BYTES, tlvObjects);
        if (expiry != null) {
            info.setExpirationDate(ByteHelper.toHexShortString(expiry.getValue()).substring(0, 4));
        }
        PrimitiveTlv name = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderName.TAG_BYTES, tlvObjects);
        if (name != null) {
            info.setCardholderName(EnDecodeHelper.fromAscii(name.getValue()).trim());
        }
        PrimitiveTlv sequence = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationPrimaryAccountNumberSequenceNumber.TAG_BYTES, tlvObjects);
        if (sequence != null) {
            info.setCardSequenceNumber(ByteHelper.toHexShortString(sequence.getValue()));
        }
    }

    /**
     * The application's identifier (the DF name, else the AID) and its label.
     */
    public static void extractGenericDataToIccWrapper(PaymentDetailsIccWrapper wrapper, List<TlvObject> tlvObjects) {
        PrimitiveTlv aid = TLVHelper.findFirstPrimitiveItemInArray(TagDedicatedFileName.TAG_BYTES, tlvObjects);
        if (aid == null) {
            aid = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationIdentifier.TAG_BYTES, tlvObjects);
        }
        if (aid != null) {
            wrapper.setApplicationIdentifier(aid.getValue());
        }
        PrimitiveTlv label = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationLabel.TAG_BYTES, tlvObjects);
        if (label != null) {
            wrapper.setApplicationName(EnDecodeHelper.fromAscii(label.getValue()).trim());
        }
    }
}
