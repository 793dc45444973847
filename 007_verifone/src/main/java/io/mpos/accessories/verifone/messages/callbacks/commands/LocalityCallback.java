/*
 * Classifies a callback by which of three tags appear anywhere in its payload. The payload is read
 * as one TLV object, and its nested items are flattened into an array before the search.
 */
package io.mpos.accessories.verifone.messages.callbacks.commands;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;

public class LocalityCallback extends VerifoneResponse {

    private final byte[] localTag = { (byte) 0xBF, 0x01 };
    private static final byte[] merchantTag = { (byte) 0xBF, 0x09 };
    private final byte[] merchantAltTag = { (byte) 0xBF, 0x06 };

    private CallbackDataType locality = CallbackDataType.Unknown;

    public static boolean isValid(byte[] data) {
        return data[0] == ResponseCode.CALLBACK_COMMAND.getValue() &&
                data[1] == 0x01;

    }

    public CallbackDataType getLocality() {
        return locality;
    }

    public LocalityCallback(byte[] data) {
        super(data);

        TlvObject obj = TlvObject.deserialize(this.getPayload());
        // A payload that does not deserialize to a constructed object leaves locality at Unknown.
        if (obj instanceof ConstructedTlv) {
            TlvObject [] objArr = (TlvObject[]) ((ConstructedTlv) obj).getFlatCopyOfItems().toArray(new TlvObject[]{});
            // BF06 is checked first, so a payload holding both BF06 and BF09 becomes
            // DomesticLocal. BF01 or BF09 without BF06 gives MerchantInformation, and none of the
            // three leaves Unknown.
            if (TLVHelper.findFirstItemInArray(merchantAltTag, objArr) != null)
                locality = CallbackDataType.DomesticLocal;
            else if (TLVHelper.findFirstItemInArray(localTag, objArr) != null ||
                    TLVHelper.findFirstItemInArray(merchantTag, objArr) != null) {
                locality = CallbackDataType.MerchantInformation;
            }
        }
    }


    @Override
    public boolean isSuccessful() {
        return ResponseCode.CALLBACK_COMMAND.equals(this.getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof LocalityCallback)) return false;

        LocalityCallback that = (LocalityCallback) o;
        // Compares the status only, so locality plays no part in equality.
        return this.getStatus().equals(that.getStatus());
    }

}
