package app.client.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The client's connection, one for the whole program: a socket to the address in the setting
 * app.client.address (host:port, localhost:9200 when it is not set), opened on first use.
 */
public class Connection {
	private static Connection instance;

	private Socket socket;

	public static synchronized Connection getInstance() {
		if (instance == null)
			instance = new Connection();
		return instance;
	}

	public synchronized OutputStream getOutputStream() throws IOException {
		if (this.socket == null || this.socket.isClosed()) {
			String[] address = System.getProperty("app.client.address", "localhost:9200").split(":");
			this.socket = new Socket(address[0], Integer.parseInt(address[1]));
		}
		return this.socket.getOutputStream();
	}
}
