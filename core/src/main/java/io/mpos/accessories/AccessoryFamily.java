package io.mpos.accessories;

public enum AccessoryFamily {
    MIURA_MPI,
    SEWOO,
    PAX
}
