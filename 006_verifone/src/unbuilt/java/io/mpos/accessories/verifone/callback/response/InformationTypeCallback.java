/*
 * Classifies a reader callback by the constructed tags in its data. The constructor deserializes
 * the data part as one TLV object and, if it is constructed, searches its flattened items. A
 * domestic tag takes precedence over the two merchant-information tags, and any other content
 * leaves the type Unknown. Success and equality depend only on the first status word.
 */
package io.mpos.accessories.verifone.callback.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;

import java.util.List;

public class InformationTypeCallback extends VerifoneResponse {

    private final byte[] infoTag = new byte[]{(byte) 0xBF, (byte) 0x01};
    private static final byte[] infoAltTag = new byte[]{(byte) 0xBF, (byte) 0x09};
    private final byte[] domesticTag = new byte[]{(byte) 0xBF, (byte) 0x06};

    public static boolean hasCallbackHeader(byte[] serialized) {
        return serialized[0] == (byte)0x91
                && serialized[1] == 0x01;
    }

    /**
     * Starts as Unknown, so a response with no recognized tag, or one that is not a constructed
     * TLV, reports Unknown.
     */
    private InformationType informationType = InformationType.Unknown;

    public InformationType getInformationType() {
        return informationType;
    }

    public InformationTypeCallback(byte[] serialized) {

        // No header check follows; the type is taken from the data alone.
        super(serialized);

        TlvObject response = TlvObject.deserialize(getData());
        if(response instanceof ConstructedTlv) {
            List tlvObjectsList = ((ConstructedTlv)response).getFlatCopyOfItems();
            // Converted to an array because findFirstItemInArray takes a TlvObject array.
            TlvObject[] tlvObjects = (TlvObject[]) tlvObjectsList.toArray(new TlvObject[0]);

            // The domestic tag is checked first, so a response that holds both it and a merchant
            // tag is DomesticLocal.
            if(TLVHelper.findFirstItemInArray(domesticTag, tlvObjects) != null) {
                informationType = InformationType.DomesticLocal;
            } else if((TLVHelper.findFirstItemInArray(infoTag, tlvObjects) != null) || (TLVHelper.findFirstItemInArray(infoAltTag, tlvObjects) != null)) {
                informationType = InformationType.MerchantInformation;
            }
        }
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
        if (other == null || !(other instanceof InformationTypeCallback)) {
            return false;
        }
        InformationTypeCallback otherResponse = (InformationTypeCallback)other;
        // Compares only the first status word, so the detected information type plays no part in
        // equality.
        return this.getSw1().equals(otherResponse.getSw1());
    }
}
