package app.printer.driver;

import app.printer.connection.ConnectionFactory;
import org.junit.rules.ExternalResource;
import stubs.escpos.EscPosPrinterStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Runs the printer stand-in with a status for a test, the printer connection pointed at it.
 */
public class PrinterStandInRule extends ExternalResource {
	private final String status;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private EscPosPrinterStandIn standIn;

	public PrinterStandInRule(String status) {
		this.status = status;
	}

	@Override
	protected void before() throws Throwable {
		Properties settings = new Properties();
		settings.setProperty("port", "0");
		settings.setProperty("status", status);
		// The stream flushes on each write and uses UTF-8, the charset that printed() decodes it
		// with.
		standIn = new EscPosPrinterStandIn(settings, new PrintStream(printed, true, StandardCharsets.UTF_8));
		new Thread(standIn).start();
		System.setProperty("app.printer.address", "localhost:" + standIn.getPort());
	}

	@Override
	protected void after() {
		ConnectionFactory.getInstance().close();
		try {
			standIn.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * What the stand-in has printed once the printer connection is closed: its output once it no longer grows, and
	 * nothing only after 2 s.
	 */
	public String printed() throws InterruptedException {
		ConnectionFactory.getInstance().close();
		long start = System.currentTimeMillis();
		String before;
		do {
			before = printed.toString(StandardCharsets.UTF_8);
			Thread.sleep(200);
		} while (!before.equals(printed.toString(StandardCharsets.UTF_8)) || before.isEmpty() && System.currentTimeMillis() - start < 2000);
		return before;
	}
}
