/*
 * Decodes reader display text from a TLV reply into two text lines, a card number and an extra
 * line. The constructor parses only when the data part exceeds two bytes. parseTlvs reads the
 * first TLV object and any children, and storeValue sorts each one by its first tag byte into the
 * fields that the getters return.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.ArrayList;

/**
 * Command execution response, structured in TLV:
 * C2 → text for line 1
 * C3 → text for line 2
 * C1 → card number
 * C0 → extra line
 */
public class TextDataResponse extends VerifoneResponse {

    private String line1;
    private String line2;
    private String cardNumber;
    private String extra;

    public static TextDataResponse createTextData() {
        return new TextDataResponse(new byte[]{(byte) 0x90, (byte) 0x00});
    }

    public TextDataResponse(byte[] theData) {
        super(theData);
        final int dataLength = getData().length;
        if (dataLength > 2) {
            parseTlvs();
        }
    }

    @SuppressWarnings("unchecked")
    private void parseTlvs() {
        // Only the first TLV object in the data is decoded; any bytes after it are ignored.
        final TlvObject first = TlvObject.deserialize(getData());
        if (first.isPrimitive()) {
            storeValue((PrimitiveTlv) first);
        } else {
            // Children of a constructed object are cast to PrimitiveTlv, so a nested constructed
            // child would throw ClassCastException during the loop.
            final ArrayList<PrimitiveTlv> primitiveTlvs = (ArrayList<PrimitiveTlv>) ((ConstructedTlv) first)
                    .getItems();
            for (final PrimitiveTlv primitiveTlv : primitiveTlvs) {
                storeValue(primitiveTlv);
            }
        }
    }

    private void storeValue(PrimitiveTlv tlv) {
        // Values are decoded as ASCII and trimmed; the card number also loses its hyphens, so
        // "1234-5678" becomes "12345678". Tags with other first bytes are dropped, and a later
        // duplicate overwrites an earlier one.
        final String value = EnDecodeHelper.fromAscii(tlv.getValue()).trim();
        if ((byte) 0xC2 == tlv.getTagBytes()[0]) {
            // line 1
            line1 = value;
        } else if ((byte) 0xC3 == tlv.getTagBytes()[0]) {
            // line 2
            line2 = value;
        } else if ((byte) 0xC1 == tlv.getTagBytes()[0]) {
            // card number
            cardNumber = value
                    .replace("-", "");
        } else if ((byte) 0xC0 == tlv.getTagBytes()[0]) {
            // extra line
            extra = value;
        }
    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.OK.equals(getSw1());
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && obj instanceof TextDataResponse) {
            final TextDataResponse rhs = (TextDataResponse) obj;
            result = getSw1().equals(rhs.getSw1())
                    && getSw2().equals(rhs.getSw2());
        }
        return result;
    }
}
