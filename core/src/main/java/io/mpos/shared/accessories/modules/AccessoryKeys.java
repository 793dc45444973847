/*
 * Carries the key material for injection into an accessory as plain text: an HSM public key, a
 * SRED group and a PIN group (each a key, an IKSN, a terminal management key and its signature),
 * and a list of AccessoryFile key files. Setters store what they get with no checks, and getters
 * return the stored objects. Nothing here tells which of these an accessory takes.
 */
package io.mpos.shared.accessories.modules;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys and certificates to inject into the accessory, each as the text of its file.
 */
public class AccessoryKeys {

    /**
     * Starts empty rather than null, so a caller can add to getKeyFiles at once; setKeyFiles(null)
     * replaces the list, and getKeyFiles then returns null.
     */
    private List<AccessoryFile> mKeyFiles = new ArrayList<>();

    private String mHsmPublicKey;
    /**
     * The SRED and PIN fields come in parallel sets of four; each of them, like the HSM key, stays
     * null until its setter runs.
     */
    private String mSredKey;
    private String mSredIksn;
    private String mSredTerminalManagementKey;
    private String mSredTerminalManagementSignature;
    private String mPinKey;
    private String mPinIksn;
    private String mPinTerminalManagementKey;
    private String mPinTerminalManagementSignature;

    public AccessoryKeys() {
    }

    public String getHsmPublicKey() {
        return mHsmPublicKey;
    }

    public void setHsmPublicKey(String hsmPublicKey) {
        mHsmPublicKey = hsmPublicKey;
    }

    public String getSredKey() {
        return mSredKey;
    }

    public void setSredKey(String sredKey) {
        mSredKey = sredKey;
    }

    public String getSredIksn() {
        return mSredIksn;
    }

    public void setSredIksn(String sredIksn) {
        mSredIksn = sredIksn;
    }

    public String getSredTerminalManagementKey() {
        return mSredTerminalManagementKey;
    }

    public void setSredTerminalManagementKey(String sredTerminalManagementKey) {
        mSredTerminalManagementKey = sredTerminalManagementKey;
    }

    public String getSredTerminalManagementSignature() {
        return mSredTerminalManagementSignature;
    }

    public void setSredTerminalManagementSignature(String sredTerminalManagementSignature) {
        mSredTerminalManagementSignature = sredTerminalManagementSignature;
    }

    public String getPinKey() {
        return mPinKey;
    }

    public void setPinKey(String pinKey) {
        mPinKey = pinKey;
    }

    public String getPinIksn() {
        return mPinIksn;
    }

    public void setPinIksn(String pinIksn) {
        mPinIksn = pinIksn;
    }

    public String getPinTerminalManagementKey() {
        return mPinTerminalManagementKey;
    }

    public void setPinTerminalManagementKey(String pinTerminalManagementKey) {
        mPinTerminalManagementKey = pinTerminalManagementKey;
    }

    public String getPinTerminalManagementSignature() {
        return mPinTerminalManagementSignature;
    }

    public void setPinTerminalManagementSignature(String pinTerminalManagementSignature) {
        mPinTerminalManagementSignature = pinTerminalManagementSignature;
    }

    /**
     * The key files for an accessory that takes its keys as files (VIPA).
     */
    public List<AccessoryFile> getKeyFiles() {
        // Returns the stored list itself, so files added to it become part of these keys without a
        // call to setKeyFiles.
        return mKeyFiles;
    }

    public void setKeyFiles(List<AccessoryFile> keyFiles) {
        mKeyFiles = keyFiles;
    }
}
