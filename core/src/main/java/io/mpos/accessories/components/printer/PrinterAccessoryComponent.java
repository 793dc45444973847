package io.mpos.accessories.components.printer;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.transactions.receipts.Receipt;

public interface PrinterAccessoryComponent extends AccessoryComponent {

    PrinterAccessoryComponentState getState();

    boolean isBusy();

    boolean canPrint();

    void addListener(ReceiptPrintingListener listener);

    void removeListener(ReceiptPrintingListener listener);

    void printReceipt(Receipt receipt);
}
