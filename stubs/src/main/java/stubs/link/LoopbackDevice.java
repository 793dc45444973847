/*
 * The device side of the loopback link that stands in for the transport (see LoopbackCommunicationModule):
 * a device stand-in listens on a loopback port, takes the host's messages whole and sends its own.
 */
package stubs.link;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LoopbackDevice implements Closeable {

    private final ServerSocket server;
    private Socket host;
    private DataInputStream in;
    private DataOutputStream out;

    /**
     * Listens on the port, or on a free one for port 0.
     */
    public LoopbackDevice(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Waits for the host to connect, dropping the one before.
     */
    public void accept() throws IOException {
        if (host != null) {
            host.close();
        }
        host = server.accept();
        host.setTcpNoDelay(true);
        in = new DataInputStream(host.getInputStream());
        out = new DataOutputStream(host.getOutputStream());
    }

    /**
     * The host's next message, whole; throws an IOException when the host has gone.
     */
    public byte[] receive() throws IOException {
        byte[] message = new byte[in.readInt()];
        in.readFully(message);
        return message;
    }

    public synchronized void send(byte[] message) throws IOException {
        if (out == null) {
            throw new IOException("no host connected");
        }
        out.writeInt(message.length);
        out.write(message);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (host != null) {
            host.close();
        }
    }
}
