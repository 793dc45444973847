/*
 * Gathers the results of an EMV transaction step from the flat TLV payload: card data, encrypted
 * SRED values with their key serial numbers, the PAN sequence number, the authorized amount, the
 * cardholder name and the customer verification method. The constructor deserializes the payload
 * once, and handlePrimitiveTlv tests each primitive against every known tag, so a later tag
 * overwrites an earlier one of the same kind. Cryptogram tag lists are instead rebuilt from the
 * payload on first request and cached per getter. Equality and hash use the status alone.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.tags.EncryptedPinDataTlv;
import io.mpos.accessories.verifone.messages.tags.EncryptedPinKsnTlv;
import io.mpos.accessories.verifone.messages.tags.PanIccReadingTlv;
import io.mpos.accessories.verifone.messages.tags.PreferredAppNameTlv;
import io.mpos.accessories.verifone.messages.tags.SecuredAppExpiryDateTlv;
import io.mpos.accessories.verifone.messages.tags.SecuredPanKsnTlv;
import io.mpos.accessories.verifone.messages.tags.SecuredPanTlv;
import io.mpos.accessories.verifone.messages.tags.Track2DataTlv;
import io.mpos.accessories.verifone.messages.tags.Track2KsnTlv;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.shared.helper.Log;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagApplicationPrimaryAccountNumberSequenceNumber;
import io.mpos.specs.emv.TagCardholderName;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class EmvTransactionResponse extends VerifoneResponse {

    private byte[] dedicatedFileName;
    private String applicationName;
    private String maskedPan;
    /**
     * Slot 0 holds the secured PAN, slot 1 the secured expiry date and slot 2 the track 2 data.
     * Slots left null are skipped when joining.
     */
    private String[] sredData = new String[3];
    /**
     * Key serial numbers kept parallel to sredData. Slots 0 and 1 both come from the secured PAN
     * KSN tag, and slot 2 from the track 2 KSN tag.
     */
    private String[] sredKsn = new String[3];
    private String panSequenceNumber;
    /**
     * Stays UNKNOWN unless a three-byte TAG_BYTES_9F34 value with a mapped code arrives.
     */
    private PaymentDetailsCustomerVerification customerVerification = PaymentDetailsCustomerVerification.UNKNOWN;

    private TlvObject amountAuthorized;
    /**
     * These are filled lazily by their getters and stay null until first requested, so toString
     * shows null for any not yet asked for.
     */
    private TlvObject[] aacTags;
    private TlvObject[] arpcTags;
    private TlvObject[] arqcTags;

    private Object[] tcTags;
    private String cardholderName;
    private String applicationNameText;
    private String maskedPanText;

    private static final byte[] TAG_BYTES_5F34 = new byte[]{95, 52};
    /**
     * EMV CVM Results tag; the first byte of its three-byte value is mapped to
     * customerVerification below.
     */
    private static final byte[] TAG_BYTES_9F34 = new byte[]{-97, 52};
    private static final byte[] TAG_BYTES_DF3B = new byte[]{-33, 59};

    /**
     * The four factories differ only in the second byte (E3, E4, E5, E9) of the fixed two-byte
     * frame passed to the constructor.
     */
    public static EmvTransactionResponse createDefault(){
        return new EmvTransactionResponse(new byte[]{(byte) 0x90, (byte) 0xE3});
    }

    public static EmvTransactionResponse createAlternate(){
        return new EmvTransactionResponse(new byte[]{(byte) 0x90, (byte) 0xE4});
    }

    public static EmvTransactionResponse createThird(){
        return new EmvTransactionResponse(new byte[]{(byte) 0x90, (byte) 0xE5});
    }

    public static EmvTransactionResponse createFourth(){
        return new EmvTransactionResponse(new byte[]{(byte) 0x90, (byte) 0xE9});
    }

    public EmvTransactionResponse(byte[] response) {
        super(response);

        // Parsing runs after super so the payload exists, and after the field initializers so the
        // sredData and sredKsn arrays it fills are already allocated.
        if(this.getPayload().length > 0){
            this.parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(this.getPayload()));
        }
    }

    @Override
    protected void handlePrimitiveTlv(PrimitiveTlv tlv) {
        if(tlv.hasThisTag(TagDedicatedFileName.TAG_BYTES)) {
            this.dedicatedFileName = (tlv).getValue();
        }

        if(tlv.hasThisTag(PreferredAppNameTlv.tag)) {
            this.applicationName = (PreferredAppNameTlv.fromTlv(tlv)).getValueAsString();
        }

        if(tlv.hasThisTag(PanIccReadingTlv.tag)) {
            this.maskedPan = (PanIccReadingTlv.fromTlv(tlv)).getValueAsString();
        }

        if(tlv.hasThisTag(SecuredPanTlv.tag)) {
            this.sredData[0] = (SecuredPanTlv.fromTlv(tlv)).getValueAsString();
        }

        if(tlv.hasThisTag(SecuredAppExpiryDateTlv.tag)) {
            this.sredData[1] = (SecuredAppExpiryDateTlv.fromTlv(tlv)).getValueAsString();
        }

        if(tlv.hasThisTag(SecuredPanKsnTlv.tag)) {
            this.sredKsn[0] = (SecuredPanKsnTlv.fromTlv(tlv)).getValueAsString();
            // Both slots take the same KSN, so the joined KSN string contains it twice.
            this.sredKsn[1] = (SecuredPanKsnTlv.fromTlv(tlv)).getValueAsString();
        }

        if(tlv.hasThisTag(Track2DataTlv.tag)) {
            this.sredData[2] = (Track2DataTlv.fromTlv(tlv)).getValueAsString();
        }

        if(tlv.hasThisTag(Track2KsnTlv.tag)) {
            this.sredKsn[2] = (Track2KsnTlv.fromTlv(tlv)).getValueAsString();
        }

        if(tlv.hasThisTag(TagApplicationPrimaryAccountNumberSequenceNumber.TAG_BYTES)) {
            Log.t("VerifoneE105EMVTransactionResponse", "##extracting pan sequence number, raw value " + ByteHelper.toHexShortString(tlv.getValue()));
            TagApplicationPrimaryAccountNumberSequenceNumber panSeqNumTag = TagApplicationPrimaryAccountNumberSequenceNumber.wrap(tlv);
            // Concatenating with "" turns a null value into the text "null".
            this.panSequenceNumber = "" + panSeqNumTag.getValueAsString();
            Log.t("VerifoneE105EMVTransactionResponse", "##resulting in: " + this.panSequenceNumber);
        }

        if(tlv.hasThisTag(TagAmountAuthorized.TAG_BYTES)) {
            // The whole TLV object is kept, tag included, not just its value.
            this.amountAuthorized = tlv;
        }

        // Values of any other length leave customerVerification unchanged.
        if(tlv.hasThisTag(TAG_BYTES_9F34) && tlv.getValue() != null && tlv.getValue().length == 3) {
            // CVM code with the "apply succeeding rule" bit cleared
            switch ((byte) (tlv.getValue()[0] & ~0x40)) {
                case 0:
                case 31:
                    customerVerification = PaymentDetailsCustomerVerification.NONE;
                    break;
                case 1:
                case 2:
                case 4:
                    customerVerification = PaymentDetailsCustomerVerification.PIN;
                    break;
                case 3:
                case 5:
                case 30:
                    customerVerification = PaymentDetailsCustomerVerification.SIGNATURE;
                    break;
            }
        }

        if(tlv.hasThisTag(EncryptedPinDataTlv.tag)) {
            this.applicationNameText = (EncryptedPinDataTlv.fromTlv(tlv)).getValueAsString();
        }

        if(tlv.hasThisTag(EncryptedPinKsnTlv.tag)) {
            this.maskedPanText = (EncryptedPinKsnTlv.fromTlv(tlv)).getValueAsString();
        }

        if(tlv.hasThisTag(TagCardholderName.TAG_BYTES)) {
            this.cardholderName = TagCardholderName.wrap(tlv).getValueAsString();
        }
    }

    /**
     * Joins the non-null entries in slot order with ";" and trims the trailing separator. Example:
     * {"A", null, "C"} builds "A;C;" and returns "A;C". If all slots are null, the result is "".
     */
    public String getSredDataJoined() {
        String result = "";
        String split = ";";

        for (String s : sredData) {
            if (s != null) {
                result = result + s + split;
            }
        }

        if (result.endsWith(split)) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    /**
     * Same joining as getSredDataJoined, applied to sredKsn, so the shared PAN KSN shows up twice.
     */
    public String getSredKsnJoined() {
        String result = "";
        String split = ";";
        for (String s : sredKsn) {
            if (s != null) {
                result = result + s + split;
            }
        }

        if (result.endsWith(split)) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    /**
     * Returns the secured PAN only, or null if that tag never arrived.
     */
    public String getFirstSredData(){
        return sredData[0];
    }

    public String getFirstSredKsn(){
        return sredKsn[0];
    }

    public String getPanSequenceNumber() {
        return this.panSequenceNumber;
    }

    /**
     * The first call fills the cache from extractTags. Each call returns a fresh shallow copy of
     * the array, so callers cannot reorder the cached array, but they do share the TLV objects
     * inside it.
     */
    public TlvObject[] getAacTags() {
        if(this.aacTags == null) {
            this.aacTags = this.extractTags();
        }

        return (TlvObject[]) this.aacTags.clone();
    }

    public TlvObject[] getArpcTags() {
        if(this.arpcTags == null) {
            this.arpcTags = this.extractTags();
        }

        return (TlvObject[]) this.arpcTags.clone();
    }

    public TlvObject getAmountAuthorized() {
        return this.amountAuthorized;
    }

    /**
     * Same lazy fill as getAacTags, but typed as Object[].
     */
    public Object[] getTcTags() {
        if(this.tcTags == null) {
            this.tcTags = this.extractTags();
        }

        return (Object[]) this.tcTags.clone();
    }

    /**
     * Deserializes the payload again on every call. If it yields a single constructed TLV, its
     * children are used; otherwise the top-level objects are. Either list goes to
     * stripAllTagsWithClass with class 3, and its result is returned.
     */
    protected TlvObject[] extractTags() {
        TlvObject[] tlvObjects = TLVHelper.deserializeFlatTlvObjects(this.getPayload());
        ArrayList tags;
        if(tlvObjects.length == 1 && tlvObjects[0].isConstructed()) {
            ConstructedTlv constructedTlv = (ConstructedTlv)tlvObjects[0];
            tags = new ArrayList(constructedTlv.getItems());
            return TLVHelper.stripAllTagsWithClass(tags, (byte)3);
        } else {
            return TLVHelper.stripAllTagsWithClass(TLVHelper.deserializeFlatTlvObjects(this.getPayload()), (byte)3);
        }
    }

    public PaymentDetailsCustomerVerification getCustomerVerification() {
        return customerVerification;
    }

    public String getApplicationNameText() {
        return this.applicationNameText;
    }

    public String getMaskedPanText() {
        return this.maskedPanText;
    }

    public String getCardholderName() {
        return this.cardholderName;
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(this.getStatus());
    }

    @Override
    public int hashCode() {
        // The hash is 629 + status hash, consistent with equals, which also compares only the
        // status.
        byte c = 17;
        int c1 = 37 * c + this.getStatus().hashCode();
        return c1;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && o instanceof EmvTransactionResponse) {
            EmvTransactionResponse other = (EmvTransactionResponse)o;
            return this.getStatus().equals(other.getStatus());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "VerifoneE105EMVTransactionResponse{mApplicationIdentifier=" + ByteHelper.toHexShortString(this.dedicatedFileName) + ", mApplicationName='" + this.applicationName + '\'' + ", mMaskedPAN='" + this.maskedPan + '\'' + ", mSREDData='" + this.sredData + '\'' + ", mSREDKSN='" + this.sredKsn + '\'' + ", mPANSequenceNumber='" + this.panSequenceNumber + '\'' + ", mCustomerVerification=" + this.customerVerification + ", mAACData=" + Arrays.toString(this.aacTags) + ", mARPCData=" + Arrays.toString(this.arqcTags) + ", mARQCData=" + Arrays.toString(this.arpcTags) + ", mAmountAuthorized=" + this.amountAuthorized + ", mTCData=" + Arrays.toString(this.tcTags) + '}';
    }
}
