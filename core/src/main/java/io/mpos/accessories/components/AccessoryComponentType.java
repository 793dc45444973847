package io.mpos.accessories.components;

public enum AccessoryComponentType {
    BARCODE_SCANNER,
    CARD,
    INTERACTION,
    MOTO,
    PRINTER,
    TIPPING
}
