package io.mpos.accessories.miura;

import io.mpos.shared.communicationmodules.SuccessFailureListener;
import stubs.link.LoopbackCommunicationModule;
import stubs.link.StandInRule;
import stubs.miura.MiuraReaderStandIn;

import java.io.IOException;
import java.util.Properties;

import static org.junit.Assert.assertEquals;

/**
 * Runs the Miura reader stand-in for a test, with the settings of stubs/miura-reader.properties and the test's own,
 * from the first standIn() or connect() on, and connects a MiuraPaymentAccessory to it on the loopback link.
 */
public class MiuraReaderRule extends StandInRule<MiuraReaderStandIn> {

    /**
     * The given keys and values override those of the shared properties file, whose path is
     * relative to the module directory.
     */
    public MiuraReaderRule(String... keysAndValues) {
        super("../stubs/miura-reader.properties", keysAndValues);
    }

    @Override
    protected MiuraReaderStandIn create(Properties settings) throws IOException {
        return new MiuraReaderStandIn(settings);
    }

    /**
     * The accessory, connected and set up.
     */
    public MiuraPaymentAccessory connect() throws Exception {
        MiuraPaymentAccessory accessory = new MiuraPaymentAccessory(new LoopbackCommunicationModule(standIn().getPort()));
        // The test fails unless connect calls onSuccess. heard hands the called method's name to
        // done.
        assertEquals("onSuccess", await(done -> accessory.connect(heard(SuccessFailureListener.class, done::complete))));
        return accessory;
    }
}
