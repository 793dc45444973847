/*
 * Callbacks of a barcode scan: scanner ready, each barcode scanned, failure, or abort.
 */
package io.mpos.accessories.components.barcode;

import io.mpos.errors.MposError;

public interface StartScanListener {

    /** The scanner is on. */
    void ready();

    void scan(BarcodeDetails barcodeDetails);

    void failure(MposError error);

    void aborted();
}
