/*
 * Connects the payment SDK's communication module to a receipt printer over the shared printer
 * connection. connect opens the socket and creates the printer driver, disconnect closes the
 * socket, and sendData writes raw bytes. Status queries and receipt printing go through the
 * driver. connect must succeed before getPrinterState or printTemplate is called, because the
 * driver exists only after that.
 */
package io.mpos.accessories.sewoo.comlinks;

import app.printer.connection.ConnectionFactory;
import app.printer.driver.EscPosPrinter;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.components.printer.PrinterAccessoryComponentState;
import io.mpos.accessories.sewoo.receipt.ReceiptFormatter;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The link to a Sewoo LK-P21, which speaks ESC/POS: it prints and reads the printer's state through {@link EscPosPrinter}
 * on the printer connection.
 */
public class SewooCommunicationModule extends CommunicationModule {

    /**
     * Passed as the timeout argument of every status query made by getPrinterState.
     */
    private static final int STATUS_TIMEOUT = 5000;

    private EscPosPrinter printer;

    @Override
    public void connect(CommunicationDelegate delegate, SuccessFailureListener listener) {
        // The delegate is stored before the open attempt, so it is kept even when connecting
        // fails.
        mDelegate = delegate;
        try {
            ConnectionFactory.getInstance().open();
        } catch (IOException e) {
            // On failure the method returns early, so the driver stays unset and the state is not
            // changed to connected.
            listener.onFailure(new DefaultMposError(e));
            return;
        }
        printer = new EscPosPrinter();
        setConnectionState(AccessoryConnectionState.CONNECTED);
        listener.onSuccess(null);
    }

    @Override
    public void disconnect(SuccessFailureListener listener) {
        // Closes the socket shared by every user of the printer connection. close swallows
        // IOException, so this always reports success.
        ConnectionFactory.getInstance().close();
        setConnectionState(AccessoryConnectionState.DISCONNECTED);
        listener.onSuccess(null);
    }

    @Override
    public void sendData(byte[] data) {
        // Uses the flushing overload, so each call reaches the socket at once.
        ConnectionFactory.getInstance().write(data);
    }

    /**
     * Asks the printer for its status, and for the cause when it is offline (cover open, out of paper).
     */
    public PrinterAccessoryComponentState getPrinterState() {
        // Any nonzero result from the query means no usable status, so the state is reported as
        // unknown instead of read.
        if (printer.queryStatus(STATUS_TIMEOUT, true) != 0) {
            return PrinterAccessoryComponentState.UNKNOWN;
        }
        // Status values 0, 16 and 32 map to busy, and every other value maps to normal.
        switch (printer.getLastStatus()) {
            case 0:
            case 16:
            case 32:
                return PrinterAccessoryComponentState.BUSY;
            default:
                return PrinterAccessoryComponentState.NORMAL;
        }
    }

    public void printTemplate(ReceiptFormatter formatter) {
        try {
            printer.printText(formatter.format());
        } catch (UnsupportedEncodingException e) {
            // The checked encoding error from format is rethrown unchecked, so callers see an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
