/*
 * Holder of one accessory reference, fixed at construction and returned as given; nothing here
 * checks it for null.
 */
package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.Accessory;

/**
 * The accessory whose display changed.
 */
public class DefaultDisplayUpdateSupport {

    private final Accessory mAccessory;

    public DefaultDisplayUpdateSupport(Accessory accessory) {
        mAccessory = accessory;
    }

    public Accessory getAccessory() {
        return mAccessory;
    }
}
