package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.tags.BatteryStatusTlv;
import io.mpos.accessories.verifone.messages.tags.TamperStatusTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;

public class CardInfoResponse extends VerifoneResponse {

    private String tamperStatus;
    private String batteryStatus;

    public CardInfoResponse(byte[] response) {
        super(response);

        if (this.getPayload().length > 0) {
            this.parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(this.getPayload()));
        }

    }

    @Override
    protected void handlePrimitiveTlv(PrimitiveTlv tlv) {
        if(tlv.hasThisTag(TamperStatusTlv.tag)) {
            this.tamperStatus = (TamperStatusTlv.fromTlv(tlv)).getValueAsString();
        } else if(tlv.hasThisTag(BatteryStatusTlv.tag)) {
            this.batteryStatus = (BatteryStatusTlv.fromTlv(tlv)).getValueAsString();
        }
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(this.getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && o instanceof CardInfoResponse) {
            CardInfoResponse other = (CardInfoResponse)o;
            return this.getStatus().equals(other.getStatus()) && this.getSubStatus().equals(other.getSubStatus());
        } else {
            return false;
        }
    }
}
