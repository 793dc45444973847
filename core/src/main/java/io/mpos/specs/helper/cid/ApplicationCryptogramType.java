package io.mpos.specs.helper.cid;

/**
 * The cryptogram that the card generated, bits 8-7 of the Cryptogram Information Data (9F27).
 */
public enum ApplicationCryptogramType {
    AAC,
    TC,
    ARQC,
    RFU;

    public static ApplicationCryptogramType fromCid(byte cid) {
        switch (cid & 0xC0) {
            case 0x00:
                return AAC;
            case 0x40:
                return TC;
            case 0x80:
                return ARQC;
            default:
                return RFU;
        }
    }
}
