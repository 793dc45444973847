/*
 * Splits a fixed-layout payload into a key serial number and an encrypted data block, keeping both
 * as hex text. Parsing runs only when the payload has at least 18 bytes; otherwise both getters
 * return null.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.specs.helper.ByteHelper;

public class SredDataResponse extends VerifoneResponse {

    private String sredDataKsn;
    private String sredDataBody;

    public static SredDataResponse createDefault(){
        return new SredDataResponse(new byte[]{(byte) 0x90, 0x00});
    }

    public SredDataResponse(byte[] response) {
        super(response);

        // The layout is 8 bytes of KSN plus 10 bytes of data. Any bytes past the 18th are ignored.
        if (this.getPayload().length >= 18) {
            this.parseSredData();
        }

    }

    private void parseSredData(){
        byte[] ksnRaw = new byte[8];
        // Bytes 0–7 form the KSN and bytes 8–17 the body, and each part is rendered by
        // ByteHelper.toHexShortString.
        System.arraycopy(this.getPayload(), 0, ksnRaw, 0, 8);
        this.sredDataKsn = ByteHelper.toHexShortString(ksnRaw);

        byte[] sredData = new byte[10];
        System.arraycopy(this.getPayload(), 8, sredData, 0, 10);
        this.sredDataBody = ByteHelper.toHexShortString(sredData);
    }

    public String getSredDataKsn(){
        return this.sredDataKsn;
    }

    public String getSredDataBody(){
        return this.sredDataBody;
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(this.getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && o instanceof SredDataResponse) {
            SredDataResponse rhs = (SredDataResponse)o;
            // Equal when status and sub-status match, even if the KSN and body differ.
            return this.getStatus().equals(rhs.getStatus()) && this.getSubStatus().equals(rhs.getSubStatus());
        } else {
            return false;
        }
    }

}
