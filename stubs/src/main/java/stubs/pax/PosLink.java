/*
 * Stand-in for PAX's POSLink library, the terminal-side library through which an app reaches the terminal's
 * payment app (BroadPOS). Here the payment app is PaxPaymentAppStandIn, reached over the loopback link at the
 * port of the setting pax.port (a system property, default 9400). A request goes as one message, the app's
 * questions during it (which application, a PIN key pressed, a secure entry key) come back as events, and the
 * request ends with its result. Messages are key=value lines (java.util.Properties).
 */
package stubs.pax;

import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.errors.MposError;
import stubs.link.LoopbackCommunicationModule;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class PosLink implements CommunicationDelegate {

    /** The key that names a message: the request, "event" for the app's questions, "result" for the answer. */
    public static final String TYPE = "type";

    private static PosLink instance;

    private final LoopbackCommunicationModule link;
    private final BlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<>();
    private final Object requestLock = new Object();

    private PosLink(int port) {
        link = new LoopbackCommunicationModule(port);
        String[] failure = new String[1];
        link.connect(this, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(MposError error) {
                failure[0] = String.valueOf(error);
            }
        });
        if (failure[0] != null) {
            throw new IllegalStateException("PAX payment app not reachable on port " + port + ": " + failure[0]);
        }
    }

    /**
     * The library, connected to the payment app on first use (again if the app went).
     */
    public static synchronized PosLink get() {
        if (instance == null || instance.link.getConnectionState() != AccessoryConnectionState.CONNECTED) {
            instance = new PosLink(Integer.getInteger("pax.port", 9400));
        }
        return instance;
    }

    /**
     * Sends the request and waits up to the timeout for its result; each event on the way goes to events.
     */
    public Map<String, String> request(Map<String, String> request, Consumer<Map<String, String>> events, long timeoutMillis) {
        synchronized (requestLock) {
            received.clear();
            send(request);
            long end = System.currentTimeMillis() + timeoutMillis;
            try {
                while (true) {
                    Map<String, String> message = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                    if (message == null) {
                        Map<String, String> timeout = new LinkedHashMap<>();
                        timeout.put(TYPE, "result");
                        timeout.put("resultCode", "100001");
                        timeout.put("resultTxt", "TIMEOUT");
                        return timeout;
                    }
                    if ("event".equals(message.get(TYPE))) {
                        events.accept(message);
                    } else {
                        return message;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Sends a message beside the request running: an answer to an event, or an abort.
     */
    public void send(Map<String, String> message) {
        link.sendData(encode(message));
    }

    /**
     * A message's bytes: its fields as key=value lines.
     */
    public static byte[] encode(Map<String, String> message) {
        Properties properties = new Properties();
        properties.putAll(message);
        StringWriter text = new StringWriter();
        try {
            properties.store(text, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A message's fields.
     */
    public static Map<String, String> decode(byte[] data) {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(new String(data, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, String> message = new LinkedHashMap<>();
        for (String key : properties.stringPropertyNames()) {
            message.put(key, properties.getProperty(key));
        }
        return message;
    }

    @Override
    public void receivedData(byte[] data) {
        received.add(decode(data));
    }

    @Override
    public void connectionStateChanged(AccessoryConnectionState connectionState) {
    }
}
