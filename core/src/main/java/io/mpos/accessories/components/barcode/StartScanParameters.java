package io.mpos.accessories.components.barcode;

/**
 * How to scan: the trigger, a beep for each barcode, one barcode or many.
 */
public class StartScanParameters {

    private final BarcodeScanTriggerType mTriggerType;
    private final boolean mBeep;
    private final BarcodeScanMode mScanMode;

    public StartScanParameters(BarcodeScanTriggerType triggerType, boolean beep, BarcodeScanMode scanMode) {
        mTriggerType = triggerType;
        mBeep = beep;
        mScanMode = scanMode;
    }

    public BarcodeScanTriggerType getTriggerType() {
        return mTriggerType;
    }

    public boolean isBeep() {
        return mBeep;
    }

    public BarcodeScanMode getScanMode() {
        return mScanMode;
    }
}
