package io.mpos.accessories;

public enum AccessoryType {
    SEWOO_LKP21
}
