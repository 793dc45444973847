/*
 * Collects merchant display data from a callback message (first bytes 0x91 and 0x01) whose payload
 * is flat TLV items. handlePrimitiveTlv matches each item against the tags of the imported tag
 * classes and stores its value as a string, either in a name field or in a slot of the three-slot
 * address and contact arrays. The getters then join whatever was filled.
 */
package io.mpos.accessories.verifone.messages.callbacks.commands;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.accessories.verifone.messages.tags.ObfuscatedPanTlv;
import io.mpos.accessories.verifone.messages.tags.PanIccReadingTlv;
import io.mpos.accessories.verifone.messages.tags.SecuredAppExpiryDateTlv;
import io.mpos.accessories.verifone.messages.tags.Track2DataTlv;
import io.mpos.accessories.verifone.messages.tags.Track2KsnTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;

public class MerchantInfoCallback extends VerifoneResponse {

    private String merchantName;
    private String alternateName;
    private String[] addressLines;
    private String[] contactLines;

    public static boolean isValid(byte[] data) {
        return data[0] == ResponseCode.CALLBACK_COMMAND.getValue() &&
                data[1] == 0x01;

    }

    public MerchantInfoCallback(byte[] data) {
        super(data);
        // Three slots each, but handlePrimitiveTlv never writes slot 0, so only slots 1 and 2 can
        // appear in the joined output.
        addressLines = new String[3];
        contactLines = new String[3];

        if (!isValid(data))
            throw new IllegalArgumentException("Serialized form of response doesn't " +
                    "represent a Merchant Info Callback!");

        if (getPayload().length > 0)
            parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(getPayload()));
    }

    @Override
    protected void handlePrimitiveTlv(PrimitiveTlv tlv) {

        if (tlv.hasThisTag(PanIccReadingTlv.tag))
            merchantName = PanIccReadingTlv.fromTlv(tlv).getValueAsString();

        if (tlv.hasThisTag(ObfuscatedPanTlv.tag))
            alternateName = ObfuscatedPanTlv.fromTlv(tlv).getValueAsString();

        if (tlv.hasThisTag(SecuredAppExpiryDateTlv.tag))
            addressLines[1] = SecuredAppExpiryDateTlv.fromTlv(tlv).getValueAsString();

        if (tlv.hasThisTag(Track2DataTlv.tag))
            addressLines[2] = Track2DataTlv.fromTlv(tlv).getValueAsString();

        // Both contact slots receive the same string, so getContactLines yields it twice, as in
        // "x;x".
        if (tlv.hasThisTag(Track2KsnTlv.tag)) {
            contactLines[1] = Track2KsnTlv.fromTlv(tlv).getValueAsString();
            contactLines[2] = Track2KsnTlv.fromTlv(tlv).getValueAsString();
        }
    }

    public String getName() {
        if (alternateName != null)
            return alternateName;
        else
            return merchantName;
    }

    public String getAddressLines() {
        // Joins the non-null slots with semicolons and drops the final one. Slots {null, "Main
        // St", "Springfield"} give "Main St;Springfield", and all-null slots give the empty
        // string.
        String ret = "";
        for (String s : addressLines) {
            if (s != null)
                ret += s + ";";
        }
        if (ret.endsWith(";"))
            ret = ret.substring(0, ret.length()-1);
        return ret;
    }

    public String getContactLines() {
        String ret = "";
        for (String s : contactLines) {
            if (s != null)
                ret += s + ";";
        }
        if (ret.endsWith(";"))
            ret = ret.substring(0, ret.length()-1);
        return ret;
    }


    @Override
    public boolean isSuccessful() {
        return ResponseCode.CALLBACK_COMMAND.equals(this.getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof MerchantInfoCallback)) return false;

        MerchantInfoCallback that = (MerchantInfoCallback) o;
        // Only the status decides equality; names and lines are ignored.
        return this.getStatus().equals(that.getStatus());

    }
}
