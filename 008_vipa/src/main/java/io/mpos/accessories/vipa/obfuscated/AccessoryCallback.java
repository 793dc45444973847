/*
 * Callbacks for an accessory operation: completion, failure with an error, or a barcode scan
 * result.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.obfuscated.BarcodeScanSession.ScanResult;
import io.mpos.errors.MposError;

public interface AccessoryCallback {
    void onDone();

    void onFailure(MposError reason);

    void onResult(ScanResult result);
}
