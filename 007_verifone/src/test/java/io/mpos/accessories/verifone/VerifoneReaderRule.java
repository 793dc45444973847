package io.mpos.accessories.verifone;

import io.mpos.shared.communicationmodules.SuccessFailureListener;
import stubs.link.LoopbackCommunicationModule;
import stubs.link.StandInRule;
import stubs.verifone.VerifoneE105StandIn;

import java.io.IOException;
import java.util.Properties;

import static org.junit.Assert.assertEquals;

/**
 * Runs the Verifone E105 stand-in for a test, with the settings of stubs/verifone-e105.properties and the test's own,
 * from the first standIn() or connect() on, and connects a VerifoneE105PaymentAccessory to it on the loopback link.
 */
public class VerifoneReaderRule extends StandInRule<VerifoneE105StandIn> {

    /**
     * keysAndValues are passed on together with the shared properties file path, which is resolved
     * from the working directory.
     */
    public VerifoneReaderRule(String... keysAndValues) {
        super("../stubs/verifone-e105.properties", keysAndValues);
    }

    @Override
    protected VerifoneE105StandIn create(Properties settings) throws IOException {
        return new VerifoneE105StandIn(settings);
    }

    /**
     * The accessory, connected and set up.
     */
    public VerifoneE105PaymentAccessory connect() throws Exception {
        // Each call builds a new accessory on a new loopback link to the same port.
        VerifoneE105PaymentAccessory accessory = new VerifoneE105PaymentAccessory(new LoopbackCommunicationModule(standIn().getPort()));
        // Blocks until connect answers, and fails the test unless the answer is onSuccess.
        assertEquals("onSuccess", await(done -> accessory.connect(heard(SuccessFailureListener.class, done::complete))));
        return accessory;
    }
}
