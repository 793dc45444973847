package app.printer.connection;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;

/**
 * The connection to the printer, one for the whole program: a socket to the address in the setting
 * app.printer.address (host:port, localhost:9100 when it is not set), opened on first use.
 */
public class ConnectionFactory {
	private static ConnectionFactory instance;

	private Socket socket;
	private OutputStream output;

	public static synchronized ConnectionFactory getInstance() {
		if (instance == null)
			instance = new ConnectionFactory();
		return instance;
	}

	public synchronized void open() throws IOException {
		if (this.socket != null)
			return;
		String[] address = System.getProperty("app.printer.address", "localhost:9100").split(":");
		this.socket = new Socket(address[0], Integer.parseInt(address[1]));
		this.output = new BufferedOutputStream(this.socket.getOutputStream());
	}

	public synchronized void close() {
		try {
			if (this.socket != null)
				this.socket.close();
		} catch (IOException e) {
		}
		this.socket = null;
	}

	public void write(byte[] data) {
		write(data, true);
	}

	/**
	 * Writes the data to the printer.
	 * @param flush false keeps the data in the connection's buffer until the next flush
	 */
	public synchronized void write(byte[] data, boolean flush) {
		try {
			open();
			this.output.write(data);
			if (flush)
				this.output.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized void flush() {
		write(new byte[0], true);
	}

	public synchronized InputStream getInputStream() {
		try {
			open();
			return this.socket.getInputStream();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
