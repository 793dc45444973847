/*
 * Holds the data string of one scanned barcode, fixed at construction.
 */
package io.mpos.accessories.components.barcode;

/**
 * A barcode scanned: its content.
 */
public class BarcodeDetails {

    private final String mData;

    public BarcodeDetails(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
