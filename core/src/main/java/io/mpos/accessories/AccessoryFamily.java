package io.mpos.accessories;

public enum AccessoryFamily {
    MIURA_MPI,
    SEWOO,
    VERIFONE_VIPA
}
