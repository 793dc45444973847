/*
 * Starts the accessory's barcode scanner with the given parameters; results arrive through the
 * StartScanListener.
 */
package io.mpos.accessories.components.barcode;

import io.mpos.accessories.components.AccessoryComponent;

/**
 * The accessory's barcode scanner.
 */
public interface BarcodeAccessoryComponent extends AccessoryComponent {

    void startScanner(StartScanParameters parameters, StartScanListener listener);
}
