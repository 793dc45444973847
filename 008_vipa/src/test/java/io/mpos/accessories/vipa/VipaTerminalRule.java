package io.mpos.accessories.vipa;

import io.mpos.shared.communicationmodules.SuccessFailureListener;
import stubs.link.LoopbackCommunicationModule;
import stubs.link.StandInRule;
import stubs.vipa.VipaTerminalStandIn;

import java.io.IOException;
import java.util.Properties;

import static org.junit.Assert.assertEquals;

/**
 * Runs the VIPA terminal stand-in for a test, with the settings of stubs/vipa-terminal.properties and the test's own,
 * from the first standIn() or connect() on, and connects a VipaPaymentAccessory to it on the loopback link.
 */
public class VipaTerminalRule extends StandInRule<VipaTerminalStandIn> {

    public VipaTerminalRule(String... keysAndValues) {
        super("../stubs/vipa-terminal.properties", keysAndValues);
        // Short delays in milliseconds keep the tests fast. A test may still change them before
        // its first connect().
        settings.setProperty("cardholder.delay.ms", "20");
        settings.setProperty("card.removal.ms", "50");
    }

    @Override
    protected VipaTerminalStandIn create(Properties settings) throws IOException {
        return new VipaTerminalStandIn(settings);
    }

    /**
     * The accessory, connected and set up; with a chip card, once the card is in. The answer to the card monitor that
     * the connection starts may come after the connection's success, and a job started before it may take that
     * answer for its own (the number entry then ends as timed out); the inserted card's status follows that answer.
     */
    public VipaPaymentAccessory connect() throws Exception {
        // Each call makes a new accessory on a new loopback link to the same terminal port, so a
        // reconnect reads the terminal afresh.
        VipaPaymentAccessory accessory = new VipaPaymentAccessory(new LoopbackCommunicationModule(standIn().getPort()));
        assertEquals("onSuccess", VipaTerminalRule.<String>await(done -> accessory.connect(heard(SuccessFailureListener.class, done::complete))));
        // Only with a chip card, it waits up to 20 seconds in 10 ms steps for the card to show as
        // present. On timeout the accessory is returned anyway, without failing.
        for (long end = System.currentTimeMillis() + 20000; "chip".equals(settings.getProperty("card.type"))
                && !accessory.isCardPresent() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        return accessory;
    }
}
