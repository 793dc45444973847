package io.mpos.accessories.miura;

import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import org.junit.rules.ExternalResource;
import stubs.link.LoopbackCommunicationModule;
import stubs.miura.MiuraReaderStandIn;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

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
}
