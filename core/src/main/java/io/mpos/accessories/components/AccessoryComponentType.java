package io.mpos.accessories.components;

public enum AccessoryComponentType {
    PRINTER
}
