/*
 * Runs one printer or accessory job chosen by the first argument and prints what came of it. The
 * ESC/POS jobs call the printer driver directly. The keep-alive job feeds packets to a sender
 * thread through the shared ConnectionFactory instance. The Sewoo jobs go through connect and
 * disconnect, which turn the accessory's asynchronous listener into a blocking wait: each call
 * completes a CompletableFuture made by listener, then waits on get with no time limit. The
 * receipt job builds a Receipt from its arguments with receipt and waits the same way for the
 * printing listener.
 */
package example;

import app.client.data.source.ConnectionFactory;
import app.client.data.source.Packet;
import app.keepalive.KeepAliveSender;
import app.printer.driver.EscPosPrinter;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.accessories.components.printer.ReceiptPrintingListener;
import io.mpos.accessories.sewoo.SewooAccessory;
import io.mpos.accessories.sewoo.comlinks.SewooCommunicationModule;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The jobs of 001_io, against the ESC/POS printer stand-in (the setting app.printer.address, and app.client.address
 * for the keep-alive sender, point at it):
 * <pre>
 * print ENCODING TEXT...           prints the text in ISO-8859-1, UTF-8 or VISCII and feeds a line
 * status [offline-cause]           reads the printer's status
 * keepalive PACKET...              sends the packets through the keep-alive sender
 * connect                          connects the Sewoo accessory and shows its printer's state
 * receipt MERCHANT AMOUNT CURRENCY [LABEL=VALUE...]   prints a receipt on the Sewoo accessory
 * </pre>
 */
final class IoExample {

    private IoExample() {
    }

    /**
     * args[0] picks the job and input holds what follows it. An empty args already throws
     * ArrayIndexOutOfBoundsException at copyOfRange, and an unknown job name throws
     * IllegalArgumentException.
     */
    static void run(String[] args) throws Exception {
        String[] input = Arrays.copyOfRange(args, 1, args.length);
        switch (args[0]) {
            case "print": {
                // input[0] is the encoding handed to the printer, and the rest, joined with single
                // spaces, is the text: "print UTF-8 a b" prints "a b".
                EscPosPrinter printer = new EscPosPrinter(input[0]);
                String text = String.join(" ", Arrays.copyOfRange(input, 1, input.length));
                printer.printText(text);
                printer.feedLines(1);
                System.out.println("printed in " + input[0] + ": " + text);
                break;
            }
            case "status": {
                EscPosPrinter printer = new EscPosPrinter();
                // Any extra argument, whatever its value, switches from readStatus to queryStatus
                // with fixed arguments; both give the int printed next to getLastStatus.
                int result = input.length > 0 ? printer.queryStatus(5000, true) : printer.readStatus();
                System.out.println("status result " + result + ", last status " + printer.getLastStatus());
                break;
            }
            case "keepalive": {
                // The sender thread is started before any packet is queued and runs for about 1.5
                // s after the last one is added. It is then interrupted and joined, so the job
                // returns only once the thread has ended.
                Thread sender = new Thread(new KeepAliveSender());
                sender.start();
                for (String packet : input) {
                    // Each packet is its argument with a newline appended, encoded as ISO-8859-1:
                    // "keepalive ping" queues the five bytes of "ping\n".
                    ConnectionFactory.getInstance().add(new Packet((packet + "\n").getBytes(StandardCharsets.ISO_8859_1)));
                }
                Thread.sleep(1500);
                sender.interrupt();
                sender.join();
                System.out.println("keep-alive sender sent " + input.length + " packets");
                break;
            }
            case "connect": {
                SewooAccessory accessory = connect();
                // The cast assumes the PRINTER component is a PrinterAccessoryComponent; the
                // accessory is disconnected again right after the state is printed.
                PrinterAccessoryComponent printer = (PrinterAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.PRINTER);
                System.out.println("printer " + printer.getType() + ", state " + printer.getState());
                disconnect(accessory);
                break;
            }
            case "receipt": {
                SewooAccessory accessory = connect();
                PrinterAccessoryComponent printer = (PrinterAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.PRINTER);
                // The future bridges the receipt listener to this thread. Success and failure both
                // complete it with a line, so the get below returns whichever came first and does
                // not throw for a failed print.
                CompletableFuture<String> printed = new CompletableFuture<>();
                printer.addListener(new ReceiptPrintingListener() {
                    @Override
                    public void success(Receipt receipt) {
                        // The amount printed is the Amount line that receipt built from input[1]
                        // and input[2].
                        printed.complete("receipt printed: " + receipt.getAmountAndCurrency().getValue());
                    }

                    @Override
                    public void failure(Receipt receipt, MposError error) {
                        printed.complete("receipt failed: " + error);
                    }
                });
                // The listener is added first, so an outcome reported while printReceipt runs
                // still reaches it.
                printer.printReceipt(receipt(input));
                System.out.println(printed.get());
                disconnect(accessory);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown io job: " + args[0]);
        }
    }

    /**
     * input[0] is the merchant's public name, and input[1] and input[2] are joined into the Amount
     * line. Every later argument is a LABEL=VALUE payment line split at its first '=':
     * "Card=VISA=1" gives label "Card" and value "VISA=1". An argument without '=' throws
     * ArrayIndexOutOfBoundsException at item[1].
     */
    private static Receipt receipt(String[] input) {
        List<ReceiptLineItem> merchant = List.of(
                new ReceiptLineItem(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME, "Merchant", input[0]));
        List<ReceiptLineItem> payment = new ArrayList<>();
        for (int i = 3; i < input.length; i++) {
            String[] item = input[i].split("=", 2);
            payment.add(new ReceiptLineItem(null, item[0], item[1]));
        }
        // Date and time come from one reading of the clock, so they agree; the time keeps hours
        // and minutes only, e.g. 14:05.
        LocalDateTime now = LocalDateTime.now();
        return new Receipt(new ReceiptLineItem(null, "Receipt", "MERCHANT RECEIPT"),
                new ReceiptLineItem(null, "Type", "SALE"),
                new ReceiptLineItem(null, "Subject", "Purchase"),
                new ReceiptLineItem(null, "Amount", input[1] + " " + input[2]),
                new ReceiptLineItem(null, "Status", "APPROVED"),
                new ReceiptLineItem(null, "Date", now.format(DateTimeFormatter.ISO_LOCAL_DATE)),
                new ReceiptLineItem(null, "Time", now.format(DateTimeFormatter.ofPattern("HH:mm"))),
                merchant, payment, List.of());
    }

    /**
     * Blocks until the connect listener answers with "success" or "failure " plus the error.
     * Anything but "success" throws IllegalStateException, so a caller gets a connected accessory
     * or an exception.
     */
    private static SewooAccessory connect() throws Exception {
        SewooAccessory accessory = new SewooAccessory(new SewooCommunicationModule());
        CompletableFuture<Object> connected = new CompletableFuture<>();
        accessory.connect(listener(connected));
        System.out.println("connected: " + connected.get());
        if (!"success".equals(connected.get())) {
            throw new IllegalStateException("not connected");
        }
        return accessory;
    }

    /**
     * Waits for the disconnect outcome and only prints it: a failed disconnect does not throw.
     */
    private static void disconnect(SewooAccessory accessory) throws Exception {
        CompletableFuture<Object> disconnected = new CompletableFuture<>();
        accessory.disconnect(listener(disconnected));
        System.out.println("disconnected: " + disconnected.get());
    }

    /**
     * Both outcomes complete the future normally, so get never throws for a failure. The value
     * passed to onSuccess is dropped and replaced by "success".
     */
    private static SuccessFailureListener listener(CompletableFuture<Object> result) {
        return new SuccessFailureListener() {
            @Override
            public void onSuccess(Object value) {
                result.complete("success");
            }

            @Override
            public void onFailure(MposError error) {
                result.complete("failure " + error);
            }
        };
    }
}
