/*
 * The tests' rule for a device stand-in on the loopback link (the Miura reader, the Verifone E105, the VIPA
 * terminal): the settings of its file with the test's own, on a free port; the stand-in started on first use and
 * closed after the test; and the waiting and listening that the job tests share. Each family's rule adds the
 * accessory's connection.
 */
package stubs.link;

import io.mpos.errors.MposError;
import org.junit.rules.ExternalResource;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public abstract class StandInRule<S extends LoopbackStandIn> extends ExternalResource {

    public final Properties settings = new Properties();
    private S standIn;

    /**
     * The settings of the file (a path from the module's folder), then the keys and values given, then port 0.
     */
    protected StandInRule(String settingsFile, String... keysAndValues) {
        try (Reader reader = new FileReader(settingsFile)) {
            settings.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        settings.setProperty("port", "0");
    }

    protected abstract S create(Properties settings) throws IOException;

    /**
     * Starts the stand-in, with the settings as they are now (a test may change them before).
     */
    public S standIn() throws Exception {
        if (standIn == null) {
            standIn = create(settings);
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
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
