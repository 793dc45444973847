/*
 * Printer component for a Sewoo module that keeps a cached printer state and a list of receipt
 * listeners. initialize reads the state once from the module on a background task, and isBusy and
 * canPrint only compare that cached value with NORMAL. Nothing in this class updates the state
 * after a print. printReceipt formats and sends the receipt on a background task, then tells every
 * registered listener of success or failure.
 */
package io.mpos.accessories.sewoo.printer;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.accessories.components.printer.PrinterAccessoryComponentState;
import io.mpos.accessories.components.printer.ReceiptPrintingListener;
import io.mpos.accessories.sewoo.comlinks.SewooCommunicationModule;
import io.mpos.accessories.sewoo.receipt.SewooReceiptFormatter;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.FinishListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.transactions.receipts.Receipt;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class SewooPrinter implements PrinterAccessoryComponent {

    SewooCommunicationModule communicationModule;

    /**
     * A synchronized list, because listeners are added and removed on callers' threads and read on
     * background task threads.
     */
    private List listeners = Collections.synchronizedList(new LinkedList());

    /**
     * Stays UNKNOWN until initialize's task finishes; UNKNOWN counts as busy, so a print requested
     * before then fails.
     */
    PrinterAccessoryComponentState state = PrinterAccessoryComponentState.UNKNOWN;

    public SewooPrinter(SewooCommunicationModule module) {
        this.communicationModule = module;
    }

    public void initialize(final FinishListener listener) {
        Log.i("SewooPrinterAccessoryComponent", "initializing printer; querying state");
        Callable<Object> task = new Callable<Object>() {
            @Override
            public Object call() {
                // This runs off the caller's thread, and the listener is called whatever state
                // comes back.
                state = communicationModule.getPrinterState();
                Log.i("SewooPrinterAccessoryComponent", "initializing printer; state = " + state);
                listener.onFinished(null);
                return null;
            }
        };

        bolts.Task.callInBackground(task);
    }

    public AccessoryComponentType getType(){
        return AccessoryComponentType.PRINTER;
    }

    public boolean isBusy() {
        // Every state other than NORMAL, UNKNOWN included, counts as busy.
        return state != PrinterAccessoryComponentState.NORMAL;
    }

    public PrinterAccessoryComponentState getState() {
        return state;
    }

    public boolean canPrint() {
        return !isBusy();
    }

    public void addListener(ReceiptPrintingListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ReceiptPrintingListener listener) {
        listeners.remove(listener);
    }

    public void printReceipt(final Receipt receipt) {
        Callable<Object> task = new Callable<Object>(){
            @Override
            public Object call(){
                // The cached state is checked when the task runs, not when printReceipt is called.
                if (canPrint()) {
                    SewooReceiptFormatter formatter = new SewooReceiptFormatter(receipt);

                    Log.i("SewooPrinterAccessoryComponent", "printing customer receipt; sending data");
                    communicationModule.printTemplate(formatter);

                    Log.i("SewooPrinterAccessoryComponent", "printing customer receipt; notifying success");
                    // Success is reported as soon as printTemplate returns.
                    notifySuccess(receipt);

                } else {
                    Log.i("SewooPrinterAccessoryComponent", "printing customer receipt; notifying failure");
                    notifyFailure(receipt, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "cannot print right now"));
                }
                return null;
            }
        };
        bolts.Task.callInBackground(task);
    }

    private void notifySuccess(Receipt receipt) {

        // Listeners are called on the background task's thread, in the order they were added.
        for (Object object : listeners) {
            ReceiptPrintingListener listener = (ReceiptPrintingListener) object;
            listener.success(receipt);
        }
    }


    final void notifyFailure(Receipt receipt, MposError error) {
        for (Object object : listeners) {
            ReceiptPrintingListener listener = (ReceiptPrintingListener) object;
            listener.failure(receipt, error);
        }
    }
}
