package io.mpos.accessories;

public enum AccessoryType {
    MIURA_M007,
    MIURA_M010,
    MIURA_SHUTTLE,
    SEWOO_LKP21,
    UNKNOWN,
    VERIFONE_E105
}
