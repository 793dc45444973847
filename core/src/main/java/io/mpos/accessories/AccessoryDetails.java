/*
 * The details an accessory reports about itself: serial number, OS, software version and model.
 */
package io.mpos.accessories;

public interface AccessoryDetails {

    String getSerialNumber();

    String getOsVersion();

    String getSoftwareVersion();

    String getModel();
}
