/*
 * Exercises the PAX payment accessory's system jobs against the payment-app double that
 * PaxTerminalRule runs: the connection and its version check, a configuration zip picked up from
 * the app's files folder, reading information and configuration checksums, sending configuration
 * files, kiosk and accessibility modes, and receipt printing. Every job is asynchronous, so a test
 * hands it a listener that completes a CompletableFuture, and PaxTerminalRule.await idles the
 * Robolectric main looper until that future is done, letting callbacks posted to the main thread
 * arrive. Settings changed with terminal.set must come before the accessory connects, and the rule
 * restores the properties file's values before each test. The configuration and print helpers turn
 * a listener's outcome into a value a test can compare.
 */
package io.mpos.accessories.pax;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.accessories.components.printer.ReceiptPrintingListener;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.transactions.receipts.PrintLayout;
import io.mpos.transactions.receipts.Receipt;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import static io.mpos.accessories.pax.PaxTerminalRule.await;
import static io.mpos.accessories.pax.PaxTerminalRule.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaxSystemJobsTest {

    @Rule
    public PaxTerminalRule terminal = new PaxTerminalRule();

    @Test
    public void connectsAndReadsTheTerminalsVersions() throws Exception {
        // The version is set before the accessory is created because the connection reads it from
        // the payment app.
        terminal.set("broadpos.version", "V1.04.01_20220301");
        PaxPaymentAccessory accessory = terminal.accessory();
        // connect yields the string "connected" on success and the MposError itself on failure, so
        // one assertEquals covers both outcomes.
        assertEquals("connected", connect(accessory));
        assertEquals("V1.04.01_20220301", accessory.getAccessoryDetails().getSoftwareVersion());
        // The type follows from the A920 model that the rule's accessory() puts into Build.MODEL.
        assertEquals(AccessoryType.PAX_A920, accessory.getType());
    }

    @Test
    public void refusesABroadPosOlderThanTheMinimum() throws Exception {
        terminal.set("broadpos.version", "V1.03.01_20200101");
        // A refused connection still completes the future, with the MposError as its value, hence
        // the cast rather than a caught exception.
        Object answer = connect(terminal.accessory());
        assertEquals(ErrorType.ACCESSORY_REQUIRES_UPDATE, ((MposError) answer).getErrorType());
    }

    @Test
    public void appliesTheConfigZipOfTheFilesFolderAtTheConnection() throws Exception {
        // The zip has to be in the Robolectric application's files folder before connecting,
        // because the connection is where it gets applied. The source path is relative to the
        // working directory the tests run in.
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pax-config.zip");
        Files.copy(new File("../example/pax-files/pax-config.zip").toPath(), zip.toPath());
        PaxPaymentAccessory accessory = terminal.connected();
        // The file having disappeared shows that the connection consumed it rather than leaving it
        // for a later connection.
        assertFalse("the payment app took the file", zip.exists());
        // The expected value is the version string that configuration() reports for capk.xml once
        // the zip has been applied.
        assertEquals("fb94f9a6edb90a5cf6d5e006f88119e9", configuration(accessory).get("capk.xml"));
    }

    @Test
    public void informationHasTheSerialNumberAndVersions() throws Exception {
        terminal.set("serial", "1850999999");
        PaxPaymentAccessory accessory = terminal.connected();
        CompletableFuture<AccessoryDetails> done = new CompletableFuture<>();
        accessory.getSystemModule().getInformation(new SystemGetInformationListener() {
            @Override
            public void success(Accessory sender, AccessoryDetails details, AccessoryType type) {
                done.complete(details);
            }

            @Override
            public void failure(Accessory sender, MposError error) {
                // The error is wrapped in an AssertionError so that await's final get throws and
                // the test fails with the MposError as its cause.
                done.completeExceptionally(new AssertionError(error));
            }
        });
        AccessoryDetails details = await(done);
        assertEquals("1850999999", details.getSerialNumber());
        // The OS version is never set by this test, so it comes from the rule's properties file.
        assertEquals("PayDroid_10.0_Sagittarius_V10.1.17_20211206", details.getOsVersion());
    }

    /**
     * Collects each reported ConfigurationItem as name to version in a TreeMap, so the map is
     * sorted by file name and a repeated name keeps the last version seen. A failure fails the
     * calling test through await.
     */
    static Map<String, String> configuration(PaxPaymentAccessory accessory) throws Exception {
        CompletableFuture<Map<String, String>> done = new CompletableFuture<>();
        accessory.getSystemModule().getConfiguration(new SystemGetConfigurationListener() {
            @Override
            public void success(Accessory sender, Set<ConfigurationItem> configuration) {
                Map<String, String> checksums = new TreeMap<>();
                configuration.forEach(item -> checksums.put(item.getName(), item.getVersion()));
                done.complete(checksums);
            }

            @Override
            public void failure(Accessory sender, MposError error) {
                done.completeExceptionally(new AssertionError(error));
            }
        });
        return await(done);
    }

    @Test
    public void configurationUpdateSendsTheZipAndKeepsTheSupplementalFile() throws Exception {
        PaxPaymentAccessory accessory = terminal.connected();
        byte[] supplemental = Files.readAllBytes(new File("../example/pax-files/supplemental.cfg").toPath());
        // A whitelist whose only requirement is supplemental.cfg with the file's bytes, so whether
        // an update is required depends on that file alone.
        WhitelistAccessory whitelist = new WhitelistAccessory(AccessoryFamily.PAX, Collections.emptyMap(),
                List.of(new WhitelistAccessoryRequirement("supplemental.cfg", null, supplemental)), null, null);
        assertTrue(accessory.configurationUpdateRequired(whitelist));
        CompletableFuture<Object> done = new CompletableFuture<>();
        // Both files are sent in one call. A failure completes the future with the error rather
        // than failing it, so the assertion below shows the error as the mismatching value.
        accessory.getSystemModule().setConfiguration(List.of(
                new WhitelistAccessoryRequirement("pax-config.zip", null, Files.readAllBytes(new File("../example/pax-files/pax-config.zip").toPath())),
                new WhitelistAccessoryRequirement("supplemental.cfg", null, supplemental)), new SystemSetConfigurationListener() {
            @Override
            public void success(Accessory sender, List<WhitelistAccessoryRequirement> files, boolean restartRequired) {
                done.complete(files.size());
            }

            @Override
            public void failure(Accessory sender, MposError error) {
                done.complete(error);
            }
        });
        // files.size() is boxed to an Integer, which equals the boxed 2 here.
        assertEquals(2, await(done));
        assertEquals("93fe5506fe23f5a90dd8860bff8d0d29", configuration(accessory).get("emvparam.xml"));
        // After the update the same whitelist no longer requires one, because the sent versions
        // are stored and the supplemental file now matches.
        assertFalse("the versions are saved, the supplemental file matches", accessory.configurationUpdateRequired(whitelist));
    }

    @Test
    public void kioskAndAccessibilityModes() throws Exception {
        PaxPaymentAccessory accessory = terminal.connected();
        // Kiosk mode is a static PaxCommand setting keyed on the context, checked by a round trip
        // on and then off.
        PaxCommand.setKioskMode(accessory.getContext(), true);
        assertTrue(PaxCommand.isKioskMode(accessory.getContext()));
        PaxCommand.setKioskMode(accessory.getContext(), false);
        assertFalse(PaxCommand.isKioskMode(accessory.getContext()));
        // The return value reports whether the mode was switched on, which the next test relies on
        // when it is refused.
        assertTrue(accessory.setAccessibilityModeEnabled(true));
        assertTrue(accessory.isAccessibilityModeEnabled());
    }

    @Test
    public void accessibilityNeedsARecentPayDroid() throws Exception {
        // An older PayDroid version is set before connecting so the accessory sees it when
        // deciding whether accessibility is supported.
        terminal.set("paydroid.version", "PayDroid_7.1.2_Aquarius_V02.5.01_20190801");
        PaxPaymentAccessory accessory = terminal.connected();
        assertFalse(accessory.isAccessibilityModeSupported());
        assertFalse("the mode stays off", accessory.setAccessibilityModeEnabled(true));
        assertFalse(accessory.isAccessibilityModeEnabled());
    }

    /**
     * Only the PrintLayout callbacks complete the future, with "printed" on success or the
     * ErrorType on failure. The Receipt callbacks are left empty because printing a layout does
     * not use them.
     */
    static Object print(PaxPaymentAccessory accessory, PrintLayout layout) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        ((PrinterAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.PRINTER)).printReceipt(layout, new ReceiptPrintingListener() {
            @Override
            public void success(Receipt receipt) {
            }

            @Override
            public void failure(Receipt receipt, MposError error) {
            }

            @Override
            public void success(PrintLayout printed) {
                done.complete("printed");
            }

            @Override
            public void failure(PrintLayout printed, MposError error) {
                done.complete(error.getErrorType());
            }
        });
        return await(done);
    }

    @Test
    public void printsAReceiptOrTellsThePrintersError() throws Exception {
        PrintLayout layout = new PrintLayout(List.of(new PrintLayout.Section.Text.Paragraph(List.of("Kaffeehaus", "12.34 EUR"),
                new PrintLayout.Section.Text.TextStyle(), io.mpos.transactions.receipts.AccessoryPrinter.Align.CENTER)));
        // Each print uses a freshly connected accessory, so the printer status set further down
        // applies only from that point on.
        assertEquals("printed", print(terminal.connected(), layout));
        assertEquals("printed", print(terminal.connected(), new PrintLayout(List.of(new PrintLayout.Section.Image(new File("../example/pax-files/logo.png"))))));
        // A layout image whose file does not exist ends in the generic printer error rather than
        // an exception.
        assertEquals(ErrorType.ACCESSORY_COMPONENT_PRINTER_ERROR, print(terminal.connected(),
                new PrintLayout(List.of(new PrintLayout.Section.Image(new File("no-such-logo.png"))))));
        terminal.set("printer.status", "cover-open");
        assertEquals(ErrorType.ACCESSORY_COMPONENT_PRINTER_COVER_OPEN, print(terminal.connected(), layout));
        // The model takes effect at the next accessory() call through ShadowBuild.setModel. An A80
        // then offers no printer component at all, so getAccessoryComponent returns null.
        terminal.model = "A80";
        assertEquals(null, terminal.connected().getAccessoryComponent(AccessoryComponentType.PRINTER));
    }

    @Test
    public void printsAnEmptyLayout() throws Exception {
        // A layout with no sections still reports success instead of failing.
        assertEquals("printed", print(terminal.connected(), new PrintLayout(List.of())));
    }
}
