package io.mpos.accessories;

public enum AccessoryFamily {
    MIURA_MPI,
    SEWOO,
    VERIFONE_E105,
    VERIFONE_VIPA
}
