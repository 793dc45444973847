/*
 * Connects a SewooAccessory to the printer rule's ready printer, prints a receipt and checks the
 * printed layout on a 32-character line. The static helpers connect, print and receipt are also
 * used by SewooAccessoryNotReadyTest. Each helper turns a callback into a CompletableFuture and
 * waits at most 10 s, so a missing callback fails the test instead of hanging it.
 */
package io.mpos.accessories.sewoo;

import app.printer.driver.PrinterStandInRule;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.accessories.components.printer.PrinterAccessoryComponentState;
import io.mpos.accessories.components.printer.ReceiptPrintingListener;
import io.mpos.accessories.sewoo.comlinks.SewooCommunicationModule;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;
import org.junit.Rule;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SewooAccessoryTest {

    @Rule
    public PrinterStandInRule printer = new PrinterStandInRule("ready");

    /**
     * Fails unless connect reports success; on an error the future holds the error's text, so the
     * assertion message shows it.
     */
    static PrinterAccessoryComponent connect() throws Exception {
        SewooAccessory accessory = new SewooAccessory(new SewooCommunicationModule());
        CompletableFuture<String> connected = new CompletableFuture<>();
        accessory.connect(new SuccessFailureListener() {
            @Override
            public void onSuccess(Object result) {
                connected.complete("success");
            }

            @Override
            public void onFailure(MposError error) {
                connected.complete(error.toString());
            }
        });
        assertEquals("success", connected.get(10, TimeUnit.SECONDS));
        // The printer component is taken only after the connection is up.
        return (PrinterAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.PRINTER);
    }

    /**
     * Gives "success" or "failure" from the first receipt listener callback. The listener is added
     * before printReceipt, so no callback can come before it is listening.
     */
    static String print(PrinterAccessoryComponent printer, Receipt receipt) throws Exception {
        CompletableFuture<String> printed = new CompletableFuture<>();
        printer.addListener(new ReceiptPrintingListener() {
            @Override
            public void success(Receipt result) {
                printed.complete("success");
            }

            @Override
            public void failure(Receipt result, MposError error) {
                printed.complete("failure");
            }
        });
        printer.printReceipt(receipt);
        return printed.get(10, TimeUnit.SECONDS);
    }

    /**
     * The line items are passed to Receipt's constructor by position. The last list holds a
     * 40-character label, longer than the line, so the two-line layout gets tested.
     */
    static Receipt receipt(String merchant, String amount) {
        return new Receipt(new ReceiptLineItem(null, "", "CUSTOMER RECEIPT"), new ReceiptLineItem(null, "", "Sale"),
                new ReceiptLineItem(null, "", "Coffee"), new ReceiptLineItem(null, "", amount),
                new ReceiptLineItem(null, "", "Approved"), new ReceiptLineItem(null, "", "2026-12-10"),
                new ReceiptLineItem(null, "", "10:30"),
                List.of(new ReceiptLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME, "", merchant),
                        new ReceiptLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_ZIP, "", "10115"),
                        new ReceiptLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_CITY, "", "Berlin")),
                List.of(new ReceiptLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_MASKED_ACCOUNT, "", "**** 4242"),
                        new ReceiptLineItem(ReceiptLineItemKey.PAYMENT_DETAILS_CUSTOMER_VERIFICATION, "", "PIN"),
                        new ReceiptLineItem(null, "Terminal ID", "T-1")),
                List.of(new ReceiptLineItem(null, "Transaction identifier with a long label", "0815")));
    }

    @Test
    public void connectsAndPrintsAReceipt() throws Exception {
        PrinterAccessoryComponent component = connect();
        assertEquals(PrinterAccessoryComponentState.NORMAL, component.getState());

        assertEquals("success", print(component, receipt("Kaffeehaus", "3.50 EUR")));

        String printed = printer.printed();
        // Centering matches ReceiptText.center: the 16-character title gets (32 - 16) / 2 = 8
        // leading spaces, and the 10-character merchant name gets 11.
        assertTrue(printed, printed.startsWith("        CUSTOMER RECEIPT\n\n           Kaffeehaus\n"));
        // The zip code and city are joined on one line of 12 characters and centered behind 10
        // spaces.
        assertTrue(printed, printed.contains("\n          10115 Berlin\n"));
        // Two-column lines follow ReceiptText.twoColumns. The 11-character terminal label and its
        // 3-character value leave an 18-space gap. The 40-character label leaves no gap, so its
        // value moves to the next line behind 32 - 4 = 28 spaces. The time and date line has 5 +
        // 10 characters with 17 spaces between them.
        assertTrue(printed, printed.contains("\nSale\nCoffee\n\n3.50 EUR\n\n\n"
                + "            Approved\n\n\n**** 4242\n              PIN\n"
                + "Terminal ID                  T-1\n\n"
                + "Transaction identifier with a long label\n                            0815\n\n"
                + "10:30                 2026-12-10\n\n\n\n\n"));
    }
}
