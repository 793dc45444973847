package io.mpos.accessories.components.barcode;

/** Whether the scanner stops after the first barcode or goes on scanning. */
public enum BarcodeScanMode {
    SINGLE,
    CONTINUOUS
}
