/*
 * Parses a reader callback that carries merchant details. After the header check, the constructor
 * passes the flat TLV objects of the data part to handlePrimitive. handlePrimitive stores merchant
 * names and fills slots of two three-entry code arrays. getMerchantName prefers the specific name
 * over the default one, and the code getters join the non-null slots with semicolons. Success and
 * equality depend only on the first status word.
 */
package io.mpos.accessories.verifone.callback.response;

import io.mpos.accessories.verifone.protocol.elements.CategoryCodeElement;
import io.mpos.accessories.verifone.protocol.elements.CountryCodeElement;
import io.mpos.accessories.verifone.protocol.elements.DefaultMerchantNameElement;
import io.mpos.accessories.verifone.protocol.elements.MerchantCategoryCodeElement;
import io.mpos.accessories.verifone.protocol.elements.MerchantNameElement;
import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;

public class MerchantInfoCallback extends VerifoneResponse {

    /**
     * Reads two bytes without a length check, so an array shorter than two bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean hasCallbackHeader(byte[] serialized) {
        return serialized[0] == (byte)0x91
                && serialized[1] == 0x01;
    }

    private String defaultMerchantName;
    private String merchantName;

    /**
     * Three fixed slots that getCategoryCodes joins in index order. handlePrimitive writes slot 1
     * from CategoryCodeElement and slot 2 from MerchantCategoryCodeElement, and a null slot is
     * skipped when joining.
     */
    private String[] categoryCodes = new String[3];
    /**
     * Slots that getCountryCodes joins in index order; handlePrimitive fills slots 1 and 2 from
     * the same country code TLV.
     */
    private String[] countryCodes = new String[3];

    public MerchantInfoCallback(byte[] serialized) {

        super(serialized);

        if(!hasCallbackHeader(serialized)) {
            throw new IllegalArgumentException("Serialized form of response doesn't represent a Merchant Info Callback!");
        }

        // Empty data skips parsing, so getMerchantName returns null and both code getters return
        // an empty string.
        if(getData().length > 0) {
            parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(getData()));
        }

    }

    @Override
    protected void handlePrimitive(PrimitiveTlv tlv) {

        // Each tag check is independent, so a later TLV with the same tag overwrites the value
        // stored earlier.
        if (tlv.hasThisTag(DefaultMerchantNameElement.TAG)) {
            DefaultMerchantNameElement defaultMerchantNameElement = DefaultMerchantNameElement.fromTlv(tlv);
            this.defaultMerchantName = defaultMerchantNameElement.getValueAsString();
        }
        if (tlv.hasThisTag(MerchantNameElement.TAG)) {
            MerchantNameElement merchantNameElement = MerchantNameElement.fromTlv(tlv);
            this.merchantName = merchantNameElement.getValueAsString();
        }
        if (tlv.hasThisTag(CategoryCodeElement.TAG)) {
            CategoryCodeElement categoryCodeElement = CategoryCodeElement.fromTlv(tlv);
            this.categoryCodes[1] = categoryCodeElement.getValueAsString();
        }
        if (tlv.hasThisTag(MerchantCategoryCodeElement.TAG)) {
            MerchantCategoryCodeElement merchantCategoryCodeElement = MerchantCategoryCodeElement.fromTlv(tlv);
            this.categoryCodes[2] = merchantCategoryCodeElement.getValueAsString();
        }
        if (tlv.hasThisTag(CountryCodeElement.TAG)) {
            CountryCodeElement countryCodeElement = CountryCodeElement.fromTlv(tlv);
            this.countryCodes[1] = countryCodeElement.getValueAsString();
            this.countryCodes[2] = CountryCodeElement.fromTlv(tlv).getValueAsString();
        }

    }

    /**
     * Falls back to the default name only when no specific name arrived, and returns null if
     * neither did.
     */
    public String getMerchantName() {
        if(merchantName != null)
        {
            return merchantName;
        }
        else
        {
            return defaultMerchantName;
        }
    }

    /**
     * Appends each non-null slot followed by ';' and then drops the trailing separator. For
     * example, slots null, "A", "B" give "A;B", and all-null slots give "".
     */
    public String getCategoryCodes() {
        String result = "";
        for (String string : categoryCodes) {
            if(string != null) {
                result += string + ";";
            }
        }
        // This step is needed because every appended code ends in ';'; on an empty result the
        // check is false and nothing is cut.
        if(result.endsWith(";")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Uses the same join as getCategoryCodes: non-null slots in index order, separated by ';', and
     * an empty string when all are null.
     */
    public String getCountryCodes() {
        String result = "";
        for (String string : countryCodes) {
            if(string != null) {
                result += string + ";";
            }
        }
        if(result.endsWith(";")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.CALLBACK_COMMAND.equals(getSw1());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof MerchantInfoCallback)) {
            return false;
        }
        MerchantInfoCallback otherResponse = (MerchantInfoCallback)other;
        // Compares only the first status word, so differing merchant names or codes do not affect
        // equality.
        return this.getSw1().equals(otherResponse.getSw1());
    }
}
