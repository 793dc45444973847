package io.mpos.accessories.verifone;

import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import org.junit.rules.ExternalResource;
import stubs.link.LoopbackCommunicationModule;
import stubs.verifone.VerifoneE105StandIn;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;

/**
 * Runs the Verifone E105 stand-in for a test, with the settings of stubs/verifone-e105.properties and the test's own,
 * from the first standIn() or connect() on, and connects a VerifoneE105PaymentAccessory to it on the loopback link.
 */
public class VerifoneReaderRule extends ExternalResource {

    public final Properties settings = new Properties();
    private VerifoneE105StandIn standIn;
    private VerifoneE105PaymentAccessory accessory;

    public VerifoneReaderRule(String... keysAndValues) {
        try (Reader reader = new FileReader("../stubs/verifone-e105.properties")) {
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
    public VerifoneE105StandIn standIn() throws Exception {
        if (standIn == null) {
            standIn = new VerifoneE105StandIn(settings);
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
    public VerifoneE105PaymentAccessory connect() throws Exception {
        accessory = new VerifoneE105PaymentAccessory(new LoopbackCommunicationModule(standIn().getPort()));
        CompletableFuture<String> connected = new CompletableFuture<>();
        accessory.connect(new SuccessFailureListener() {
            @Override
            public void onSuccess(Object result) {
                connected.complete("success");
            }

            @Override
            public void onFailure(MposError error) {
                connected.complete("failure " + error);
            }
        });
        assertEquals("success", connected.get(20, TimeUnit.SECONDS));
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
}
