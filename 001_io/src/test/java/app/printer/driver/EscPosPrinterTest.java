/*
 * Checks EscPosPrinter's text output and its status reads. Most tests use the printer rule with a
 * ready status and compare what it printed, decoded as UTF-8, so text sent in any encoding is
 * compared as Unicode. The last two tests use their own server socket instead: they first close
 * the shared printer connection, so the next write opens a socket to the new address.
 */
package app.printer.driver;

import app.printer.connection.ConnectionFactory;
import org.junit.Rule;
import org.junit.Test;

import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class EscPosPrinterTest {

	@Rule
	public PrinterStandInRule printer = new PrinterStandInRule("ready");

	@Test
	public void printsTextInItsEncoding() throws Exception {
		// The three printers write to the one shared printer connection, so their output joins
		// into one printed text in call order.
		new EscPosPrinter().printText("Grüße\n");
		new EscPosPrinter("UTF-8").printText("Ωmega €\n");
		EscPosPrinter viscii = new EscPosPrinter("VISCII");
		viscii.printText("Tiếng Việt Ẵ€");
		// feedLines(2) adds the two trailing newlines of the expected text.
		viscii.feedLines(2);

		assertEquals("Grüße\nΩmega €\nTiếng Việt Ẵ?\n\n", printer.printed()); // VISCII has no €
	}

	@Test
	public void switchesEncoding() throws Exception {
		EscPosPrinter escPos = new EscPosPrinter("UTF-8");
		// One printer switches encoding between calls; once decoded, both lines must read the
		// same.
		escPos.setEncoding("VISCII");
		escPos.printText("Đà Nẵng\n");
		escPos.setEncoding("UTF-8");
		escPos.printText("Đà Nẵng\n");

		assertEquals("Đà Nẵng\nĐà Nẵng\n", printer.printed());
	}

	@Test
	public void switchesBackFromUtf8() throws Exception {
		EscPosPrinter escPos = new EscPosPrinter("UTF-8");
		escPos.setEncoding("ISO-8859-1");
		escPos.printText("Grüße\n");

		assertEquals("Grüße\n", printer.printed());
	}

	@Test
	public void readsTheStatusByte() {
		EscPosPrinter escPos = new EscPosPrinter();

		// With a ready status readStatus returns 0 and keeps the byte it read, 0x12, as the last
		// status.
		assertEquals(0, escPos.readStatus());
		assertEquals(0x12, escPos.getLastStatus());
	}

	/**
	 * The timeout ends the test if the status read never returns.
	 */
	@Test(timeout = 20000)
	public void givesUpOnAPrinterThatAnswersSeveralBytes() throws Exception {
		try (ServerSocket chatty = new ServerSocket(0)) {
			ConnectionFactory.getInstance().close();
			System.setProperty("app.printer.address", "localhost:" + chatty.getLocalPort());
			Thread answering = new Thread(() -> {
				try (Socket host = chatty.accept()) {
					int b;
					// Answers every 0x04 byte it receives with two bytes, more than the single
					// status byte.
					while ((b = host.getInputStream().read()) >= 0) {
						if (b == 0x04) {
							host.getOutputStream().write(new byte[]{0x12, 0x12});
						}
					}
				} catch (Exception closed) {
					// the test ended
				}
			});
			answering.start();
			EscPosPrinter escPos = new EscPosPrinter();

			// With a two-byte answer readStatus gives 100.
			assertEquals(100, escPos.readStatus());
		}
	}

	@Test
	public void givesMinusOneWhenThePrinterDoesNotAnswer() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			ConnectionFactory.getInstance().close();
			System.setProperty("app.printer.address", "localhost:" + silent.getLocalPort());
			EscPosPrinter escPos = new EscPosPrinter();

			// The server never answers, so the query gives -1 once its wait has passed.
			assertEquals(-1, escPos.queryStatus(300, true));
			// Accepting after the query still works: the connection waits in the server's backlog
			// and the bytes sent wait in the socket, so the test can check the first six bytes the
			// query wrote.
			try (Socket host = silent.accept()) {
				byte[] received = host.getInputStream().readNBytes(6);
				assertArrayEquals(new byte[]{0x1b, 0x58, 0, 0x10, 0x04, 5}, received);
			}
		}
	}
}
