package app.client.data.source;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The client's data source, one for the whole program: the packets the client has to send, in order.
 */
public class ConnectionFactory {
	private static ConnectionFactory instance;

	private final BlockingQueue<Packet> packets = new LinkedBlockingQueue<>();

	public static synchronized ConnectionFactory getInstance() {
		if (instance == null)
			instance = new ConnectionFactory();
		return instance;
	}

	public void add(Packet packet) {
		this.packets.add(packet);
	}

	/**
	 * Takes the next packet, waiting until there is one.
	 */
	public Packet nextPacket() throws InterruptedException {
		return this.packets.take();
	}

	/**
	 * Drops the packets not sent yet.
	 */
	public void reset() {
		this.packets.clear();
	}
}
