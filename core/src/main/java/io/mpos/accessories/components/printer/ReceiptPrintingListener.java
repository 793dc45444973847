package io.mpos.accessories.components.printer;

import io.mpos.errors.MposError;
import io.mpos.transactions.receipts.BackendReceiptLayout;
import io.mpos.transactions.receipts.PrintLayout;
import io.mpos.transactions.receipts.Receipt;

public interface ReceiptPrintingListener {

    void success(Receipt receipt);

    void failure(Receipt receipt, MposError error);

    /**
     * The newer generation, for a printed layout; it reaches a listener of the older one with the layout's receipt,
     * if the layout was made from one.
     */
    default void success(PrintLayout layout) {
        success(layout instanceof BackendReceiptLayout ? ((BackendReceiptLayout) layout).getReceipt() : null);
    }

    default void failure(PrintLayout layout, MposError error) {
        failure(layout instanceof BackendReceiptLayout ? ((BackendReceiptLayout) layout).getReceipt() : null, error);
    }
}
