/*
 * Reads merchant and terminal identity text from a BER-TLV payload made of either one primitive
 * item or one constructed item holding primitives. Each value is decoded as ASCII, trimmed and
 * stored according to the first byte of its tag. Items with other tags are ignored. Payloads of
 * two bytes or fewer are not parsed, so every getter then returns null.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.ArrayList;

public class TerminalInfoResponse extends VerifoneResponse {

    private String merchantName;
    private String merchantId;
    private String terminalId;
    private String displayText;

    public static TerminalInfoResponse createDefault(){
        return new TerminalInfoResponse(new byte[]{(byte) 0x90, 0x00});
    }

    public TerminalInfoResponse(byte[] response) {
        super(response);

        if(this.getPayload().length > 2){
            this.parseTlvs();
        }
    }

    private void parseTlvs(){
        TlvObject item = TlvObject.deserialize(this.getPayload());
        if(item.isPrimitive()) {
            PrimitiveTlv prim = (PrimitiveTlv)item;
            this.handleTlv(prim);
        } else {
            ConstructedTlv psTlv = (ConstructedTlv)item;
            ArrayList payload = psTlv.getItems();

            for (Object o : payload) {
                // Each child of a constructed item is cast to PrimitiveTlv, so a nested
                // constructed child would throw ClassCastException.
                this.handleTlv((PrimitiveTlv) o);
            }
        }
    }

    private void handleTlv(PrimitiveTlv item){
        String value = EnDecodeHelper.fromAscii(item.getValue()).trim();
        // Only the first tag byte is compared, so multi-byte tags that start with the same byte
        // land in the same field. A repeated tag overwrites the earlier value.
        if(-62 == item.getTagBytes()[0]) {
            this.merchantName = value;
        } else if(-61 == item.getTagBytes()[0]){
            this.merchantId = value;
        } else if(-63 == item.getTagBytes()[0]){
            // Hyphens are removed after trimming. Example: " 1234-5678 " becomes "12345678".
            this.terminalId = value.replace("-", "");
        } else if(-64 == item.getTagBytes()[0]){
            this.displayText = value;
        }
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(this.getStatus());
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getDisplayText() {
        return displayText;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && o instanceof TerminalInfoResponse) {
            TerminalInfoResponse rhs = (TerminalInfoResponse)o;
            return this.getStatus().equals(rhs.getStatus()) && this.getSubStatus().equals(rhs.getSubStatus());
        } else {
            return false;
        }
    }
}
