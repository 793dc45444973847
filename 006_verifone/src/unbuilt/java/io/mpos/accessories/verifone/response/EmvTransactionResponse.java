/*
 * Parses the TLV data that the reader returns during EMV transaction steps into card, encryption
 * and verification fields. The constructor runs the inherited TLV parse on a non-empty data part,
 * and handlePrimitive stores each recognised primitive element, a later duplicate overwriting an
 * earlier one. The cryptogram getters do not use those fields: on first call each reparses the raw
 * data through stripPrivateTlvObjects and caches its own result. isSuccess, equals and hashCode
 * look only at sw1, and the static factories build instances from fixed two-byte inputs.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.accessories.verifone.protocol.tags.TagApplicationName;
import io.mpos.accessories.verifone.protocol.tags.TagApplicationPreferredName;
import io.mpos.accessories.verifone.protocol.tags.TagLanguagePreference;
import io.mpos.accessories.verifone.protocol.tags.TagMaskedPan;
import io.mpos.accessories.verifone.protocol.tags.TagSredDataFirst;
import io.mpos.accessories.verifone.protocol.tags.TagSredDataSecond;
import io.mpos.accessories.verifone.protocol.tags.TagSredDataThird;
import io.mpos.accessories.verifone.protocol.tags.TagSredKsn;
import io.mpos.accessories.verifone.protocol.tags.TagSredKsnThird;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.shared.helper.EmvHelper;
import io.mpos.shared.helper.Log;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagApplicationPrimaryAccountNumberSequenceNumber;
import io.mpos.specs.emv.TagCardholderName;
import io.mpos.specs.emv.TagCardholderVerificationMethodResults;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Various responses, depending on which process was executed on the Verifone card reader,
 * gathered within one, as the parsing is equal for all types.
 * Create typed instances using the static methods
 * {#createFinalizeRequest} &amp; co.
 */
public class EmvTransactionResponse extends VerifoneResponse {

    /**
     * Three slots filled by the first, second and third SRED data tags; a slot stays null when its
     * tag is absent.
     */
    private String[] sredData = new String[3];
    private String[] sredKsn = new String[3];
    private String panSequenceNumber;
    private byte[] applicationIdentifier;
    private String maskedPan;
    private String applicationName;
    private TlvObject[] aacData;
    private TlvObject[] arpcData;
    private TlvObject[] arqcData;
    private TlvObject amountAuthorized;
    private Object[] tcData;
    private PaymentDetailsCustomerVerification customerVerification = PaymentDetailsCustomerVerification.UNKNOWN;
    private String applicationPreferredName;
    private String language;
    private String cardholderName;

    /**
     * Each factory passes 0x90 followed by a distinct second byte: E3 here, then E4, E5 and E9 in
     * the ones below.
     */
    public static EmvTransactionResponse createAuthorizationRequest() {
        return new EmvTransactionResponse(new byte[]{(byte) 0x90, (byte) 0xE3});
    }

    public static EmvTransactionResponse createCardDataRequest() {
        return new EmvTransactionResponse(new byte[]{(byte) 0x90, (byte) 0xE4});
    }

    public static EmvTransactionResponse createCompletionRequest() {
        return new EmvTransactionResponse(new byte[]{(byte) 0x90, (byte) 0xE5});
    }

    public static EmvTransactionResponse createFinalizeRequest() {
        return new EmvTransactionResponse(new byte[]{(byte) 0x90, (byte) 0xE9});
    }

    public EmvTransactionResponse(byte[] theData) {
        super(theData);
        final int dataLength = getData().length;
        if (dataLength > 0) {
            parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(getData()));
        }
    }

    @Override
    protected void handlePrimitive(PrimitiveTlv tlv) {
        // Independent ifs rather than else-if, so each element is tested against every tag; the
        // dedicated file name's raw bytes become applicationIdentifier.
        if (tlv.hasThisTag(TagDedicatedFileName.TAG_BYTES)) {
            applicationIdentifier = tlv.getValue();
        }
        if (tlv.hasThisTag(TagApplicationName.TAG_BYTES)) {
            applicationName = TagApplicationName.wrap(tlv).getValueAsString();
        }
        if (tlv.hasThisTag(TagMaskedPan.TAG_BYTES)) {
            maskedPan = TagMaskedPan.wrap(tlv).getValueAsString();
        }
        if (tlv.hasThisTag(TagSredDataFirst.TAG_BYTES)) {
            sredData[0] = TagSredDataFirst.wrap(tlv).getValueAsString();
        }
        if (tlv.hasThisTag(TagSredDataSecond.TAG_BYTES)) {
            sredData[1] = TagSredDataSecond.wrap(tlv).getValueAsString();
        }
        if (tlv.hasThisTag(TagSredKsn.TAG_BYTES)) {
            // One TagSredKsn element fills both slot 0 and slot 1 with the same string.
            sredKsn[0] = TagSredKsn.wrap(tlv).getValueAsString();
            sredKsn[1] = TagSredKsn.wrap(tlv).getValueAsString();
        }
        if (tlv.hasThisTag(TagSredDataThird.TAG_BYTES)) {
            sredData[2] = TagSredDataThird.wrap(tlv).getValueAsString();
        }
        if (tlv.hasThisTag(TagSredKsnThird.TAG_BYTES)) {
            sredKsn[2] = TagSredKsnThird.wrap(tlv).getValueAsString();
        }
        if (tlv.hasThisTag(TagApplicationPrimaryAccountNumberSequenceNumber.TAG_BYTES)) {
            Log.t("VerifoneE105EMVTransactionResponse", "##extracting pan sequence number, raw value " + ByteHelper.toHexShortString(tlv.getValue()));
            TagApplicationPrimaryAccountNumberSequenceNumber sequenceNumber = TagApplicationPrimaryAccountNumberSequenceNumber.wrap(tlv);
            // Appending "" always yields a String; if getValueAsString returned null, the text
            // would be "null".
            panSequenceNumber = sequenceNumber.getValueAsString() + "";
            Log.t("VerifoneE105EMVTransactionResponse", "##resulting in: " + panSequenceNumber);
        }
        if (tlv.hasThisTag(TagAmountAuthorized.TAG_BYTES)) {
            // Keeps the whole TLV object, tag included, rather than just its value.
            amountAuthorized = tlv;
        }
        if (tlv.hasThisTag(TagCardholderVerificationMethodResults.TAG_BYTES)) {
            // Replaces the UNKNOWN default only when CVM results arrive; EmvHelper maps them to a
            // customer verification value.
            customerVerification = EmvHelper.getPaymentDetailsCustomerVerificationFromTag(TagCardholderVerificationMethodResults.wrap(tlv));
        }
        if (tlv.hasThisTag(TagApplicationPreferredName.TAG_BYTES)) {
            applicationPreferredName = TagApplicationPreferredName.wrap(tlv).getValueAsString();
        }
        if (tlv.hasThisTag(TagLanguagePreference.TAG_BYTES)) {
            language = TagLanguagePreference.wrap(tlv).getValueAsString();
        }
        if (tlv.hasThisTag(TagCardholderName.TAG_BYTES)) {
            cardholderName = TagCardholderName.wrap(tlv).getValueAsString();
        }
    }

    /**
     * @return String representation of all sred data, separated via ";"
     */
    public String getSredData() {
        // Joins the non-null slots with ";" and drops the final separator; {"A", null, "C"} gives
        // "A;C", and all-null gives an empty string.
        String result = "";
        for (String s : sredData) {
            if (s != null) {
                result = result + s + ";";
            }
        }
        if (result.endsWith(";")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * @return String representation of all ksn for corresponding sred data, separated via ";"
     */
    public String getSredKsn() {
        // Same joining as getSredData, so positions shift past a null slot, and KSNs line up with
        // SRED data by position only when both arrays have nulls in the same places.
        String result = "";
        for (String s : sredKsn) {
            if (s != null) {
                result = result + s + ";";
            }
        }
        if (result.endsWith(";")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * @return String representation of the first sred data element
     */
    public String getFirstSredData() {
        return sredData[0];
    }

    /**
     * @return String representation of the ksn for the first sred data element
     */
    public String getFirstSredKsn() {
        return sredKsn[0];
    }


    /**
     * Holds the sequence number text set in handlePrimitive, or null when that tag never appeared.
     */
    public String getPanSequenceNumber() {
        return panSequenceNumber;
    }

    public TlvObject[] getAacData() {
        // Computed once and cached; the returned clone is a new array, so callers can reorder or
        // replace entries without touching the cache, though the TlvObjects inside are shared.
        if (aacData == null) {
            aacData = stripPrivateTlvObjects();
        }
        return aacData.clone();
    }

    public TlvObject[] getArqcData() {
        if (arqcData == null) {
            arqcData = stripPrivateTlvObjects();
        }
        return arqcData.clone();
    }

    public TlvObject getAmountAuthorized() {
        return amountAuthorized;
    }

    public Object[] getTcData() {
        // Cached separately from aacData and arqcData though computed the same way; the declared
        // type is Object[], but the stored value is the TlvObject[] from stripPrivateTlvObjects.
        if (tcData == null) {
            tcData = stripPrivateTlvObjects();
        }
        return tcData.clone();
    }

    // tag class 3 is the private class
    protected TlvObject[] stripPrivateTlvObjects() {
        // Reparses the raw data instead of reusing parsed fields. In BER, private-class tags have
        // both top bits of the first tag byte set, as in 0xDF, so such elements are removed and
        // the standard EMV tags remain.
        TlvObject[] result;
        final TlvObject[] data = TLVHelper.deserializeFlatTlvObjects(getData());
        if (data.length == 1 && data[0].isConstructed()) {
            // A single constructed top-level object is unwrapped and its children are filtered,
            // copied into a new ArrayList; any other shape has the whole flat list filtered
            // instead.
            final ConstructedTlv constructedData = (ConstructedTlv) data[0];
            result = TLVHelper.stripAllTagsWithClass(
                    new ArrayList(constructedData.getItems()), (byte) 3);
        } else {
            result = TLVHelper
                    .stripAllTagsWithClass(
                            TLVHelper.deserializeFlatTlvObjects(getData()),
                            (byte) 3);
        }
        return result;
    }

    public PaymentDetailsCustomerVerification getCustomerVerification() {
        return customerVerification;
    }

    /**
     * @return application preferred name
     */
    public String getApplicationPreferredName() {
        return applicationPreferredName;
    }

    /**
     * @return language preference
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @return cardholder name
     */
    public String getCardholderName() {
        return cardholderName;
    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.OK.equals(getSw1());
    }

    @Override
    public int hashCode() {
        // Depends on sw1 alone to stay consistent with equals, which treats any two responses with
        // equal sw1 as equal regardless of sw2 or card data.
        int hash = 17;
        hash = 37 * hash + getSw1().hashCode();
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && obj instanceof EmvTransactionResponse) {
            final EmvTransactionResponse rhs = (EmvTransactionResponse) obj;
            result = getSw1().equals(rhs.getSw1());
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints the masked PAN, SRED data and KSNs in full; the cryptogram arrays show as "null"
        // until their getters have filled them.
        return "VerifoneE105EMVTransactionResponse{" +
                "mApplicationIdentifier=" + ByteHelper.toHexShortString(applicationIdentifier) +
                ", mApplicationName='" + applicationName + '\'' +
                ", mMaskedPAN='" + maskedPan + '\'' +
                ", mSREDData='" + Arrays.toString(sredData) + '\'' +
                ", mSREDKSN='" + Arrays.toString(sredKsn) + '\'' +
                ", mPANSequenceNumber='" + panSequenceNumber + '\'' +
                ", mCustomerVerification=" + customerVerification +
                ", mAACData=" + Arrays.toString(aacData) +
                ", mARPCData=" + Arrays.toString(arpcData) +
                ", mARQCData=" + Arrays.toString(arqcData) +
                ", mAmountAuthorized=" + amountAuthorized +
                ", mTCData=" + Arrays.toString(tcData) +
                '}';
    }
}
