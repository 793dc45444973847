package io.mpos.accessories.pax.poslink.api.model;

/**
 * The card's EMV and track data as the payment app gives it: the TLV data of the tags asked for (hex), the
 * authorisation result (the index of approved, declined, go online), the SRED data and its KSN, the tracks, and
 * whether the card asks for an online PIN ("1").
 */
public class EmvDetails {

    private final String emvData;
    private final String authorizationResult;
    private final String encryptedSensitiveTLVData;
    private final String ksn;
    private final String track1;
    private final String track2;
    private final String onlinePINFlag;

    public EmvDetails(String emvData, String authorizationResult, String encryptedSensitiveTLVData, String ksn,
                      String track1, String track2, String onlinePINFlag) {
        this.emvData = emvData;
        this.authorizationResult = authorizationResult;
        this.encryptedSensitiveTLVData = encryptedSensitiveTLVData;
        this.ksn = ksn;
        this.track1 = track1;
        this.track2 = track2;
        this.onlinePINFlag = onlinePINFlag;
    }

    public String getEmvData() {
        return emvData;
    }

    public String getAuthorizationResult() {
        return authorizationResult;
    }

    public String getEncryptedSensitiveTLVData() {
        return encryptedSensitiveTLVData;
    }

    public String getKsn() {
        return ksn;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getOnlinePINFlag() {
        return onlinePINFlag;
    }
}
