package io.mpos.accessories.pax;

import io.mpos.accessories.AccessoryType;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;

import static io.mpos.accessories.pax.PaxTerminalRule.await;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PaxSystemJobsTest {

    @Rule
    public PaxTerminalRule terminal = new PaxTerminalRule();

    static Object connect(PaxPaymentAccessory accessory) throws Exception {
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

    @Test
    public void connectsAndReadsTheTerminalsVersions() throws Exception {
        terminal.set("broadpos.version", "V1.04.01_20220301");
        PaxPaymentAccessory accessory = terminal.accessory();
        assertEquals("connected", connect(accessory));
        assertEquals("V1.04.01_20220301", accessory.getAccessoryDetails().getSoftwareVersion());
        assertEquals("1850123456", accessory.getAccessoryDetails().getSerialNumber());
        assertEquals(AccessoryType.PAX_A920, accessory.getType());
    }
}
