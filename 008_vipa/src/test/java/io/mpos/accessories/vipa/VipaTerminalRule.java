package io.mpos.accessories.vipa;

import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import org.junit.rules.ExternalResource;
import stubs.link.LoopbackCommunicationModule;
import stubs.vipa.VipaTerminalStandIn;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;

/**
 * Runs the VIPA terminal stand-in for a test, with the settings of stubs/vipa-terminal.properties and the test's own,
 * from the first standIn() or connect() on, and connects a VipaPaymentAccessory to it on the loopback link.
 */
public class VipaTerminalRule extends ExternalResource {

    public final Properties settings = new Properties();
    private VipaTerminalStandIn standIn;

    public VipaTerminalRule(String... keysAndValues) {
        try (Reader reader = new FileReader("../stubs/vipa-terminal.properties")) {
            settings.load(reader);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        settings.setProperty("port", "0");
        settings.setProperty("cardholder.delay.ms", "20");
        settings.setProperty("card.removal.ms", "50");
    }

    /**
     * Starts the stand-in, with the settings as they are now (a test may change them before).
     */
    public VipaTerminalStandIn standIn() throws Exception {
        if (standIn == null) {
            standIn = new VipaTerminalStandIn(settings);
            Thread thread = new Thread(standIn);
            thread.setDaemon(true);
            thread.start();
        }
        return standIn;
    }

    @Override
    protected void after() {
        try {
            if (standIn != null) {
                standIn.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The accessory, connected and set up; with a chip card, once the card is in. The answer to the card monitor that
     * the connection starts may come after the connection's success, and a job started before it may take that
     * answer for its own (the number entry then ends as timed out); the inserted card's status follows that answer.
     */
    public VipaPaymentAccessory connect() throws Exception {
        VipaPaymentAccessory accessory = new VipaPaymentAccessory(new LoopbackCommunicationModule(standIn().getPort()));
        assertEquals("onSuccess", VipaTerminalRule.<String>await(done -> accessory.connect(heard(SuccessFailureListener.class, done::complete))));
        for (long end = System.currentTimeMillis() + 20000; "chip".equals(settings.getProperty("card.type"))
                && !accessory.isCardPresent() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        return accessory;
    }

    /**
     * Runs a job and waits for what it hands to its completion.
     */
    public static <T> T await(Consumer<CompletableFuture<T>> job) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        job.accept(done);
        return done.get(20, TimeUnit.SECONDS);
    }

    /**
     * A listener of the interface given that hands on the name of each callback it gets, a failure's with its error:
     * for the jobs whose result is which callback came.
     */
    public static <L> L heard(Class<L> type, Consumer<String> heard) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            StringBuilder line = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof MposError) {
                    line.append(' ').append(arg);
                }
            }
            heard.accept(line.toString());
            return null;
        }));
    }
}
