/*
 * With the printer rule's status set to paper-out, connecting still succeeds but the printer
 * component reports BUSY. Printing a receipt then ends in the failure callback, and nothing
 * reaches the printer.
 */
package io.mpos.accessories.sewoo;

import app.printer.driver.PrinterStandInRule;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.accessories.components.printer.PrinterAccessoryComponentState;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SewooAccessoryNotReadyTest {

    @Rule
    public PrinterStandInRule printer = new PrinterStandInRule("paper-out");

    @Test
    public void failsToPrintWhenThePrinterIsNotReady() throws Exception {
        PrinterAccessoryComponent component = SewooAccessoryTest.connect();
        assertEquals(PrinterAccessoryComponentState.BUSY, component.getState());

        assertEquals("failure", SewooAccessoryTest.print(component, SewooAccessoryTest.receipt("Kaffeehaus", "3.50 EUR")));
        // printed() waits 2 s before it gives an empty text, so this check takes at least that
        // long.
        assertEquals("", printer.printed());
    }
}
