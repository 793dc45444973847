package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;

public class DefaultAccessoryDetails implements AccessoryDetails {

    private String mSerialNumber;
    private final String mOsVersion;
    private final String mSoftwareVersion;
    private final String mModel;
    private AccessoryType mAccessoryType;

    public DefaultAccessoryDetails(String serialNumber, String osVersion, String softwareVersion, String model) {
        mSerialNumber = serialNumber;
        mOsVersion = osVersion;
        mSoftwareVersion = softwareVersion;
        mModel = model;
    }

    @Override
    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    @Override
    public String getOsVersion() {
        return mOsVersion;
    }

    @Override
    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    @Override
    public String getModel() {
        return mModel;
    }

    public void setAccessoryType(AccessoryType accessoryType) {
        mAccessoryType = accessoryType;
    }

    public AccessoryType getAccessoryType() {
        return mAccessoryType;
    }

    @Override
    public String toString() {
        return "DefaultAccessoryDetails{serial=" + mSerialNumber + ", os=" + mOsVersion + ", software=" + mSoftwareVersion + ", model=" + mModel + "}";
    }
}
