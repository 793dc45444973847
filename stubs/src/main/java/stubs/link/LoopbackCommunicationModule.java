/*
 * Stand-in for the transport that the SDK would hand in (Bluetooth, USB, the audio jack): a CommunicationModule
 * over a loopback TCP socket to a device stand-in (see LoopbackDevice). Each message goes with a 4-byte length
 * prefix, so that it arrives whole, as it would on the real link.
 */
package stubs.link;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;

public class LoopbackCommunicationModule extends CommunicationModule {

    private final int port;
    private Socket socket;
    private DataOutputStream out;

    public LoopbackCommunicationModule(int port) {
        this.port = port;
    }

    @Override
    public void connect(CommunicationDelegate delegate, SuccessFailureListener listener) {
        mDelegate = delegate;
        try {
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
            socket.setTcpNoDelay(true);
            out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> read(in), "loopback-reader");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            listener.onFailure(new DefaultMposError(e));
            return;
        }
        setConnectionState(AccessoryConnectionState.CONNECTED);
        listener.onSuccess(null);
    }

    private void read(DataInputStream in) {
        try {
            while (true) {
                byte[] message = new byte[in.readInt()];
                in.readFully(message);
                mDelegate.receivedData(message);
            }
        } catch (IOException closed) {
            if (getConnectionState() == AccessoryConnectionState.CONNECTED) {
                setConnectionState(AccessoryConnectionState.DISCONNECTED);
            }
        }
    }

    @Override
    public synchronized void sendData(byte[] data) {
        try {
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void disconnect(SuccessFailureListener listener) {
        setConnectionState(AccessoryConnectionState.DISCONNECTED);
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
        listener.onSuccess(null);
    }
}
