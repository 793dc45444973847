package io.mpos.accessories.pax;

import android.os.Looper;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.pax.link.IntegratedCommunicationsModule;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import stubs.pax.PaxPaymentAppStandIn;

import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the PAX payment-app stand-in on first use (on a free port, with stubs/pax-terminal.properties) and
 * creates the accessory on a Robolectric A920; each test may change the stand-in's settings, which are set back after.
 */
public class PaxTerminalRule extends ExternalResource {

    private static PaxPaymentAppStandIn app;
    private static Properties settings;
    private static Properties file;

    /** The terminal model that Build.MODEL gives. */
    public String model = "A920";

    @Override
    protected void before() throws Exception {
        // The payment app is started once and shared by all tests in the JVM.
        if (app == null) {
            file = new Properties();
            try (FileReader reader = new FileReader("../stubs/pax-terminal.properties", StandardCharsets.UTF_8)) {
                file.load(reader);
            }
            settings = new Properties();
            settings.putAll(file);
            // Port 0 lets the system pick a free port. The chosen port is passed on through the
            // pax.port system property.
            settings.setProperty("port", "0");
            app = new PaxPaymentAppStandIn(settings);
            Thread thread = new Thread(app, "pax-payment-app");
            // As a daemon, the thread does not keep the JVM alive after the tests.
            thread.setDaemon(true);
            thread.start();
            System.setProperty("pax.port", String.valueOf(app.getPort()));
        }
        // Every value from the file is put back before each test, so changes made with set() in
        // one test do not carry over.
        settings.putAll(file);
        settings.setProperty("port", "0");
    }

    /** Changes a setting of the stand-in for this test. */
    public void set(String key, String value) {
        settings.setProperty(key, value);
    }

    public PaxPaymentAccessory accessory() {
        // Build.MODEL is set before the accessory is created.
        ShadowBuild.setModel(model);
        return new PaxPaymentAccessory(new IntegratedCommunicationsModule(RuntimeEnvironment.getApplication(),
                new AccessoryParameters(AccessoryFamily.PAX)));
    }

    /** The accessory, connected to the stand-in. */
    public PaxPaymentAccessory connected() throws Exception {
        PaxPaymentAccessory accessory = accessory();
        assertEquals("connected", connect(accessory));
        return accessory;
    }

    /** Connects the accessory: "connected", or the error. */
    public static Object connect(PaxPaymentAccessory accessory) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        accessory.startConnection(new SuccessFailureListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                done.complete("connected");
            }

            @Override
            public void onFailure(MposError error) {
                done.complete(error);
            }
        });
        return await(done);
    }

    /** Waits for the job's answer, running the main looper's tasks meanwhile. */
    public static <T> T await(CompletableFuture<T> done) throws Exception {
        // The test waits for at most 20 seconds. Callbacks posted to the main looper run only when
        // it is idled, so it is idled while waiting.
        long end = System.currentTimeMillis() + 20000;
        while (!done.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // If the future is still not done, this throws TimeoutException. An exceptional completion
        // throws ExecutionException.
        return done.get(1, TimeUnit.MILLISECONDS);
    }
}
