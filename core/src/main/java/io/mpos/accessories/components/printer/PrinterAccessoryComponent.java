package io.mpos.accessories.components.printer;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.transactions.receipts.PrintLayout;
import io.mpos.transactions.receipts.Receipt;

/**
 * Prints receipts. Two generations: the older prints a receipt and tells the listeners added, the newer prints a
 * receipt or a layout and tells the listener given; a component does one of them, the other answers that it is not
 * supported.
 */
public interface PrinterAccessoryComponent extends AccessoryComponent {

    PrinterAccessoryComponentState getState();

    boolean isBusy();

    default boolean canPrint() {
        return !isBusy();
    }

    default void addListener(ReceiptPrintingListener listener) {
        throw new UnsupportedOperationException("listeners of the older generation");
    }

    default void removeListener(ReceiptPrintingListener listener) {
        throw new UnsupportedOperationException("listeners of the older generation");
    }

    default void printReceipt(Receipt receipt) {
        throw new UnsupportedOperationException("printing of the older generation");
    }

    default void printReceipt(Receipt receipt, ReceiptPrintingListener listener) {
        throw new UnsupportedOperationException("printing of the newer generation");
    }

    default void printReceipt(PrintLayout layout, ReceiptPrintingListener listener) {
        throw new UnsupportedOperationException("printing of the newer generation");
    }
}
