package io.mpos.accessories.miura;

import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import org.junit.rules.ExternalResource;
import stubs.link.LoopbackCommunicationModule;
import stubs.miura.MiuraReaderStandIn;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;

/**
 * Runs the Miura reader stand-in for a test, with the settings of stubs/miura-reader.properties and the test's own,
 * from the first standIn() or connect() on, and connects a MiuraPaymentAccessory to it on the loopback link.
 */
public class MiuraReaderRule extends ExternalResource {

    public final Properties settings = new Properties();
    private MiuraReaderStandIn standIn;
    private MiuraPaymentAccessory accessory;

    public MiuraReaderRule(String... keysAndValues) {
        try (Reader reader = new FileReader("../stubs/miura-reader.properties")) {
            settings.load(reader);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        settings.setProperty("port", "0");
    }

    /**
     * Starts the stand-in, with the settings as they are now (a test may change them before).
     */
    public MiuraReaderStandIn standIn() throws Exception {
        if (standIn == null) {
            standIn = new MiuraReaderStandIn(settings);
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
     * The accessory, connected and set up.
     */
    public MiuraPaymentAccessory connect() throws Exception {
        accessory = new MiuraPaymentAccessory(new LoopbackCommunicationModule(standIn().getPort()));
        assertEquals("onSuccess", await(done -> accessory.connect(heard(SuccessFailureListener.class, done::complete))));
        return accessory;
    }

    /**
     * Runs the job, which completes the future from its listener, and waits for its result.
     */
    public static <T> T await(Consumer<CompletableFuture<T>> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        job.accept(result);
        return result.get(20, TimeUnit.SECONDS);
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
