/*
 * Tests KeepAliveSender against a local server socket. The client address setting points at that
 * socket, packets are queued on the shared client ConnectionFactory, and the sender runs on its
 * own thread. Only the first test to run accepts a connection; the accepted socket is kept in a
 * static field and later tests read from it, each taking only the bytes it expects.
 */
package app.keepalive;

import app.client.data.source.ConnectionFactory;
import app.client.data.source.Packet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertArrayEquals;

public class KeepAliveSenderTest {

	private static ServerSocket server;
	private static Socket client;

	@BeforeClass
	public static void listen() throws Exception {
		// Port 0 lets the system pick a free port, which is then written into the setting that
		// Connection reads.
		server = new ServerSocket(0);
		System.setProperty("app.client.address", "localhost:" + server.getLocalPort());
	}

	@AfterClass
	public static void close() throws Exception {
		server.close();
	}

	/**
	 * Starts a sender with the packets queued, and gives what the client connection receives.
	 */
	private static InputStream startSender(Thread sender, byte[]... packets) throws Exception {
		for (byte[] packet : packets)
			ConnectionFactory.getInstance().add(new Packet(packet));
		sender.start();
		// The first call accepts the sender's connection; later calls reuse that socket instead of
		// waiting for a new one.
		if (client == null)
			client = server.accept();
		return client.getInputStream();
	}

	@Test
	public void sendsAZeroByteThenThePackets() throws Exception {
		Thread sender = new Thread(new KeepAliveSender());
		InputStream in = startSender(sender, new byte[]{1, 2}, new byte[]{3});

		assertArrayEquals(new byte[]{0, 1, 2, 3}, in.readNBytes(4));
		// The sender keeps waiting for more packets, so it is stopped by interrupting it and then
		// joined before the next test starts.
		sender.interrupt();
		sender.join();
	}

	@Test
	public void dropsThePacketsNotSentWhenInterrupted() throws Exception {
		Thread sender = new Thread(new KeepAliveSender());
		InputStream in = startSender(sender, new byte[]{1, 2});
		sender.interrupt(); // before its pause after the zero byte ends, however slow the machine

		sender.join();
		assertArrayEquals(new byte[]{0}, in.readNBytes(1));
		// If {1, 2} were still queued it would be taken first, so getting {9} back shows the
		// interrupted sender emptied the queue.
		ConnectionFactory.getInstance().add(new Packet(new byte[]{9}));
		assertArrayEquals(new byte[]{9}, ConnectionFactory.getInstance().nextPacket().getData());
	}
}
