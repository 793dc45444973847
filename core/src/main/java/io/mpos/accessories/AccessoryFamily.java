package io.mpos.accessories;

public enum AccessoryFamily {
    SEWOO
}
