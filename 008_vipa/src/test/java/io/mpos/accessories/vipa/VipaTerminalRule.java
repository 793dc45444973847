package io.mpos.accessories.vipa;

import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import org.junit.rules.ExternalResource;
import stubs.link.LoopbackCommunicationModule;
import stubs.vipa.VipaTerminalStandIn;

import java.io.FileReader;
import java.io.Reader;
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
     * The accessory, connected and set up.
     */
    public VipaPaymentAccessory connect() throws Exception {
        VipaPaymentAccessory accessory = new VipaPaymentAccessory(new LoopbackCommunicationModule(standIn().getPort()));
        assertEquals("success", VipaTerminalRule.<String>await(done -> accessory.connect(listener(done))));
        return accessory;
    }

    /**
     * Runs a job and waits for what it hands to its completion.
     */
    public static <T> T await(Consumer<CompletableFuture<T>> job) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        job.accept(done);
        return done.get(10, TimeUnit.SECONDS);
    }

    static SuccessFailureListener listener(CompletableFuture<String> done) {
        return new SuccessFailureListener() {
            @Override
            public void onSuccess(Object result) {
                done.complete("success");
            }

            @Override
            public void onFailure(MposError error) {
                done.complete("failure " + error);
            }
        };
    }
}
