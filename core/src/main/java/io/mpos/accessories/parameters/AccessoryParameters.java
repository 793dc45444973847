package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

/**
 * What the caller says about the accessory it connects: its family.
 */
public class AccessoryParameters {

    private final AccessoryFamily mAccessoryFamily;

    public AccessoryParameters(AccessoryFamily accessoryFamily) {
        mAccessoryFamily = accessoryFamily;
    }

    public AccessoryFamily getAccessoryFamily() {
        return mAccessoryFamily;
    }
}
