package app.printer.connection;

import app.io.port.TimeoutPort;

/**
 * Reads the printer's answer from the printer connection, waiting at most its timeout.
 */
public class SerialReader {
	private final TimeoutPort port;

	public SerialReader(int timeout) {
		this.port = new TimeoutPort(ConnectionFactory.getInstance().getInputStream());
		this.port.setTimeout(timeout);
	}

	public int read(byte[] buffer) throws InterruptedException {
		return this.port.read(buffer);
	}
}
