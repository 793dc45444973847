package io.mpos.shared.accessories.modules;

/**
 * A file that goes to or comes from the accessory, with its MD5 as hex.
 */
public class AccessoryFile {

    private final String mFilename;
    private byte[] mPayload;
    private String mMD5;

    public AccessoryFile(String filename, byte[] payload) {
        mFilename = filename;
        mPayload = payload;
    }

    public String getFilename() {
        return mFilename;
    }

    public byte[] getPayload() {
        return mPayload;
    }

    public void setPayload(byte[] payload) {
        mPayload = payload;
    }

    public String getMD5() {
        return mMD5;
    }

    public void setMD5(String md5) {
        mMD5 = md5;
    }
}
