package io.mpos.accessories;

public enum AccessoryType {
    MIURA_M007,
    MIURA_M010,
    MIURA_SHUTTLE,
    SEWOO_LKP21,
    VERIFONE_E105,
    VERIFONE_E355_VIPA,
    VERIFONE_M400_VIPA,
    VERIFONE_P400_VIPA,
    VERIFONE_VX820_VIPA,
    UNKNOWN
}
