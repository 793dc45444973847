package io.mpos.accessories.components.barcode;

/** Whether the scanner scans all the time, or when its trigger is pressed. */
public enum BarcodeScanTriggerType {
    ALWAYS_ON,
    TRIGGER
}
