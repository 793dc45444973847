package io.mpos.accessories.vipa;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VipaSystemJobsTest {

    @Rule
    public final VipaTerminalRule terminal = new VipaTerminalRule();

    @Test
    public void connectSetsTheTerminalUp() throws Exception {
        VipaPaymentAccessory accessory = terminal.connect();
        assertEquals(AccessoryType.VERIFONE_P400_VIPA, accessory.getType());
        assertEquals("6.6.1.16", accessory.getAccessoryDetails().getSoftwareVersion());
        assertTrue(accessory.getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.STYLED_SCREENS));
    }
}
