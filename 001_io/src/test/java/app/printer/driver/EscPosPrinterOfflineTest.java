/*
 * Runs the status query once per offline cause. Each parameter pair gives the status the printer
 * rule starts with and the cause byte expected after the query, 16 for cover-open and 32 for
 * paper-out.
 */
package app.printer.driver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(Parameterized.class)
public class EscPosPrinterOfflineTest {

	@Parameterized.Parameters(name = "{0}")
	public static List<Object[]> causes() {
		return List.of(new Object[]{"cover-open", 16}, new Object[]{"paper-out", 32});
	}

	/**
	 * JUnit needs a public rule field; the constructor fills it, so each parameter set gets a
	 * printer with its own status.
	 */
	@Rule
	public PrinterStandInRule printer;

	private final int cause;

	public EscPosPrinterOfflineTest(String status, int cause) {
		this.printer = new PrinterStandInRule(status);
		this.cause = cause;
	}

	@Test
	public void asksForTheOfflineCause() {
		EscPosPrinter escPos = new EscPosPrinter();

		// Both queries return 0; only the query with true leaves the cause in the last status.
		assertEquals(0, escPos.queryStatus(2000, false));
		assertEquals(0, escPos.getLastStatus());
		assertEquals(0, escPos.queryStatus(2000, true));
		assertEquals(cause, escPos.getLastStatus());
	}
}
