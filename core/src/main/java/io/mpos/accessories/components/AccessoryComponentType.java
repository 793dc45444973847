package io.mpos.accessories.components;

public enum AccessoryComponentType {
    CARD,
    INTERACTION,
    MOTO,
    PRINTER,
    TIPPING,
    EBT
}
