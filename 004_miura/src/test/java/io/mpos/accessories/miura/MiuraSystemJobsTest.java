package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import org.junit.Rule;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import static io.mpos.accessories.miura.MiuraReaderRule.await;
import static io.mpos.accessories.miura.MiuraReaderRule.heard;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Miura system jobs through the real accessory and the reader stand-in: connect and set up, device information,
 * configuration list, updates and restart, display, P2PE, the reader's log.
 */
public class MiuraSystemJobsTest {

    /**
     * A new rule for each test, given no settings of its own, so the file's defaults apply unless
     * a test sets a property before connecting.
     */
    @Rule
    public final MiuraReaderRule reader = new MiuraReaderRule();

    /**
     * Flattens the device information into one line: serial, OS version, software version, model,
     * then the accessory type, each separated by a space.
     */
    private static String info(MiuraPaymentAccessory accessory) throws Exception {
        return await(result -> accessory.getSystemModule().getInformation(new SystemGetInformationListener() {
            @Override
            public void success(Accessory a, AccessoryDetails details, AccessoryType type) {
                result.complete(details.getSerialNumber() + " " + details.getOsVersion() + " " + details.getSoftwareVersion()
                        + " " + details.getModel() + " " + type);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                // Completing with text instead of failing the future lets await return, and the
                // equality check then fails with the error in view.
                result.complete("failure " + error);
            }
        }));
    }

    /**
     * Puts the configuration items into a TreeMap from name to version, so toString lists them
     * sorted by name and the expected strings can be written out; items sharing a name keep only
     * the last one put.
     */
    private static Map<String, String> configuration(MiuraPaymentAccessory accessory) throws Exception {
        return await(result -> accessory.getSystemModule().getConfiguration(new SystemGetConfigurationListener() {
            @Override
            public void success(Accessory a, Set<ConfigurationItem> configuration) {
                Map<String, String> items = new TreeMap<>();
                configuration.forEach(item -> items.put(item.getName(), item.getVersion()));
                result.complete(items);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                // A failure becomes a one-entry map under the key "failure", so a comparison with
                // the expected map shows the error.
                result.complete(Collections.singletonMap("failure", String.valueOf(error)));
            }
        }));
    }

    /**
     * Reports the SRED and PIN key states in the form "sred=X pin=Y", which the P2PE tests compare
     * against.
     */
    private static String encryption(MiuraPaymentAccessory accessory) throws Exception {
        return await(result -> accessory.getSecurityModule().getEncryptionStatus(new EncryptionGetStatusListener() {
            @Override
            public void success(Accessory a, EncryptionDetails details) {
                result.complete("sred=" + details.getSredState() + " pin=" + details.getPinState());
            }

            @Override
            public void failure(Accessory a, MposError error) {
                result.complete("failure " + error);
            }
        }));
    }

    /**
     * One file to upload, with the given name and content and null as the second constructor
     * argument, wrapped in the list form the update calls take.
     */
    private static List<WhitelistAccessoryRequirement> file(String name, byte[] content) {
        return Collections.singletonList(new WhitelistAccessoryRequirement(name, null, content));
    }

    /**
     * Shared by the software and firmware updates: success reports the number of files and whether
     * a restart is needed, as in "success 1 true".
     */
    private static SystemSetSoftwareListener softwareListener(CompletableFuture<String> result) {
        return new SystemSetSoftwareListener() {
            @Override
            public void success(Accessory a, List<WhitelistAccessoryRequirement> files, boolean restartRequired) {
                result.complete("success " + files.size() + " " + restartRequired);
            }

            @Override
            public void failure(Accessory a, List<WhitelistAccessoryRequirement> files, MposError error) {
                result.complete("failure " + error);
            }
        };
    }

    @Test
    public void connectSetsTheReaderUp() throws Exception {
        // connect has already waited for onSuccess, so the setup has finished and its results can
        // be read straight from the accessory's fields below.
        MiuraPaymentAccessory accessory = reader.connect();

        assertEquals("018712345", accessory.getAccessoryDetails().getSerialNumber());
        assertEquals("1-41", accessory.getAccessoryDetails().getSoftwareVersion());
        assertEquals(AccessoryType.MIURA_M010, accessory.getType());
        assertEquals(73, accessory.mBatteryLevel);
        assertEquals(AccessoryBatteryState.CHARGING, accessory.mAccessoryBatteryState);
        assertEquals(EncryptionDetailsState.NOT_INITIALIZED, accessory.mEncryptionDetails.getSredState());
        // After setup, the reader shows the accessory's idle screen text.
        assertArrayEquals(accessory.getIdleScreenText(), reader.standIn().getDisplay());
    }

    @Test
    public void informationComesFromTheReader() throws Exception {
        // With the default settings: serial 018712345, OS 7-9, software 1-41, model PROD, type
        // MIURA_M010.
        assertEquals("018712345 7-9 1-41 PROD MIURA_M010", info(reader.connect()));
    }

    @Test
    public void informationOfOtherReaders() throws Exception {
        // With hardware M007-1 the type becomes MIURA_M007, os.type TEST appears as the model, and
        // serial 2-33 is reported as 233.
        reader.settings.setProperty("hardware", "M007-1");
        reader.settings.setProperty("os.type", "TEST");
        reader.settings.setProperty("serial", "2-33");
        assertEquals("233 7-9 1-41 TEST MIURA_M007", info(reader.connect()));
    }

    @Test
    public void softwareBefore130HasNoExtendedDeviceInformation() throws Exception {
        // With software 1-25 the serial comes back padded to nine digits, 000000233, and the type
        // is UNKNOWN.
        reader.settings.setProperty("mpi.version", "1-25");
        reader.settings.setProperty("serial", "2-33");
        assertEquals("000000233 7-9 1-25 PROD UNKNOWN", info(reader.connect()));
    }

    @Test
    public void configurationListsTheFilesWithTheirVersionsAndTheKernelHashes() throws Exception {
        // The expected map lists three cfg files with their versions and two kernel entries, in
        // the TreeMap's sorted order.
        reader.settings.setProperty("kernel.contact", "000102030405060712345678FFFFFFFF");
        reader.settings.remove("kernel.contactless.EMVL2K3");
        assertEquals("{MPI-Dynamic.cfg=1-0, contact.cfg=5-2, ctls.cfg=3-1, emv.kernel=12345678, nfc.kernel.2=5A1F03C2E8B7446D9A0B1C2D3E4F5061}",
                configuration(reader.connect()).toString());
    }

    @Test
    public void aLongConfigurationListComesInChainedFrames() throws Exception {
        // Twelve extra files, extra-10.cfg to extra-21.cfg, each with version 9-i; together with
        // the six entries the reader lists by default, the list reaches 18.
        for (int i = 10; i < 22; i++) {
            reader.settings.setProperty("config.extra-" + i + ".cfg", "9-" + i);
        }
        Map<String, String> items = configuration(reader.connect());
        assertEquals(18, items.size());
        // Getting the last extra file shows that every chained frame was read.
        assertEquals("9-21", items.get("extra-21.cfg"));
    }

    @Test
    public void configurationUpdateUploadsShowsProgressAndRestarts() throws Exception {
        MiuraPaymentAccessory accessory = reader.connect();
        // The uploaded content sets version=6-0, which the configuration read at the end expects
        // for contact.cfg.
        List<WhitelistAccessoryRequirement> files = file("contact.cfg", "version=6-0\nterminal.type=22\n".getBytes(StandardCharsets.UTF_8));

        String result = await(done -> accessory.getSystemModule().setConfiguration(files, new SystemSetConfigurationListener() {
            @Override
            public void success(Accessory a, List<WhitelistAccessoryRequirement> updated, boolean restartRequired) {
                done.complete("success " + updated.get(0).getName() + " " + restartRequired);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                done.complete("failure " + error);
            }
        }));

        // Success names the uploaded file and asks for a restart.
        assertEquals("success contact.cfg true", result);
        // The fourth display line shows the progress at 100%; the whole display is the assertion
        // message, so a failure shows what was on screen.
        assertTrue(Arrays.toString(reader.standIn().getDisplay()), reader.standIn().getDisplay()[3].contains("100%"));
        // This read comes after the listener reported and uses the same accessory, and the new
        // version shows the update was applied.
        assertEquals("6-0", configuration(accessory).get("contact.cfg"));
    }

    @Test
    public void softwareAndFirmwareUpdatesTakeEffectAfterTheRestart() throws Exception {
        MiuraPaymentAccessory accessory = reader.connect();
        // A 300,000-byte image filled from a Random with a fixed seed, so each run uploads the
        // same bytes.
        byte[] image = new byte[300_000];
        new java.util.Random(4).nextBytes(image);

        // The type witness fixes the future as CompletableFuture<String>, so done fits
        // softwareListener.
        assertEquals("success 1 true", MiuraReaderRule.<String>await(done -> accessory.getSystemModule().setSoftware(file("M000-MPI-V1-50.tgz", image), softwareListener(done))));
        assertEquals("success 1 true", MiuraReaderRule.<String>await(done -> accessory.getSystemModule().setFirmware(file("M000-OS-V8-1.tgz", image), softwareListener(done))));

        // The file names carry the versions: after both updates the OS reads 8-1 and the software
        // reads 1-50, while the serial and type stay the same.
        assertEquals("018712345 8-1 1-50 PROD MIURA_M010", info(accessory));
    }

    @Test
    public void restart() throws Exception {
        MiuraPaymentAccessory accessory = reader.connect();
        // The listener made by heard passes on the name of the callback it got, so "success" means
        // the restart's success callback ran.
        assertEquals("success", await(done -> accessory.getSystemModule().restart(heard(SystemRestartListener.class, done::complete))));
    }

    /**
     * Returns the shown lines on success or the MposError on failure, typed as Object, so a caller
     * that expects lines casts the result.
     */
    private static Object displayText(MiuraPaymentAccessory accessory, String... lines) throws Exception {
        return await(done -> accessory.getDisplayModule().displayText(lines, new GenericOperationSuccessFailureListener<Accessory, String[]>() {
            @Override
            public void onOperationSuccess(Accessory source, String[] text) {
                done.complete(text);
            }

            @Override
            public void onOperationFailure(Accessory source, MposError error) {
                done.complete(error);
            }
        }));
    }

    @Test
    public void displayTextTheIdleScreenAndTheIdleScreenAfterTheTimeout() throws Exception {
        MiuraPaymentAccessory accessory = reader.connect();
        String[] lines = {"Thank you", "Goodbye"};

        // The listener hands back the lines, and the reader displays the same ones.
        assertArrayEquals(lines, (String[]) displayText(accessory, lines));
        assertArrayEquals(lines, reader.standIn().getDisplay());
        assertEquals("success", await(done -> accessory.getDisplayModule().displayIdleScreen(heard(DisplayIdleScreenListener.class, done::complete))));
        assertArrayEquals(accessory.getIdleScreenText(), reader.standIn().getDisplay());

        displayText(accessory, "Card removed");
        long start = System.nanoTime();
        // displayIdleScreenAfterTimeout takes no listener, so the test polls the reader's display
        // every 50 ms and gives up after 20 s.
        accessory.getDisplayModule().displayIdleScreenAfterTimeout();
        while (!Arrays.equals(accessory.getIdleScreenText(), reader.standIn().getDisplay()) && System.nanoTime() - start < 20_000_000_000L) {
            Thread.sleep(50);
        }
        assertArrayEquals(accessory.getIdleScreenText(), reader.standIn().getDisplay());
        // The idle screen must not come early: at least 4.5 s must pass, a margin below the 5 s
        // named in the message.
        assertTrue("the idle screen comes after 5 s", System.nanoTime() - start >= 4_500_000_000L);
    }

    /**
     * Initialisation returns the key loading files as a map; a TreeMap sorts them, so the string
     * is the same each run for the contains checks.
     */
    private static String initialize(MiuraPaymentAccessory accessory) throws Exception {
        return await(done -> accessory.getSecurityModule().initializeEncryption(new EncryptionInitializeListener() {
            @Override
            public void success(Accessory a, Map<String, String> keys) {
                done.complete(new TreeMap<>(keys).toString());
            }

            @Override
            public void failure(Accessory a, MposError error) {
                done.complete("failure " + error);
            }
        }));
    }

    /**
     * Only success and the restart flag are reported; the authentication challenge is ignored.
     */
    private static String activate(MiuraPaymentAccessory accessory, AccessoryKeys keys) throws Exception {
        return await(done -> accessory.getSecurityModule().activateEncryption(keys, new EncryptionActivateListener() {
            @Override
            public void success(Accessory a, AuthenticationChallenge challenge, boolean restartRequired) {
                done.complete("success " + restartRequired);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                done.complete("failure " + error);
            }
        }));
    }

    /**
     * Always sets the PIN key set and adds the SRED key set only when asked, so a test can inject
     * one set or both.
     */
    private static AccessoryKeys keys(boolean sred) {
        AccessoryKeys keys = new AccessoryKeys();
        keys.setHsmPublicKey("HSM certificate");
        keys.setPinKey("PIN key block");
        keys.setPinIksn("FFFF0018712345400000");
        keys.setPinTerminalManagementKey("PIN transport key");
        keys.setPinTerminalManagementSignature("PIN transport key signature");
        if (sred) {
            keys.setSredKey("SRED key block");
            keys.setSredIksn("FFFF0018712345200000");
            keys.setSredTerminalManagementKey("SRED transport key");
            keys.setSredTerminalManagementSignature("SRED transport key signature");
        }
        return keys;
    }

    @Test
    public void p2peInitialisationDownloadsTheKeyLoadingFilesThenTheKeysAreInjected() throws Exception {
        MiuraPaymentAccessory accessory = reader.connect();
        // Before initialisation both key sets are NOT_INITIALIZED; initialising moves both to
        // AWAITING_KEYS, and injecting both sets makes both READY without a restart.
        assertEquals("sred=NOT_INITIALIZED pin=NOT_INITIALIZED", encryption(accessory));

        String files = initialize(accessory);
        assertTrue(files, files.contains("iksn=FFFF0018712345000000"));
        assertTrue(files, files.contains("terminal=-----BEGIN CERTIFICATE-----"));
        assertEquals("sred=AWAITING_KEYS pin=AWAITING_KEYS", encryption(accessory));

        assertEquals("success false", activate(accessory, keys(true)));
        assertEquals("sred=READY pin=READY", encryption(accessory));
    }

    @Test
    public void keyInjectionReadiesOnlyTheKeySetsUploaded() throws Exception {
        MiuraPaymentAccessory accessory = reader.connect();
        // Injecting keys before initialisation fails.
        assertTrue(activate(accessory, keys(false)).startsWith("failure"));

        initialize(accessory);
        assertEquals("success false", activate(accessory, keys(false)));
        // Only the PIN set was sent, so only PIN becomes READY while SRED is still
        // NOT_INITIALIZED.
        assertEquals("sred=NOT_INITIALIZED pin=READY", encryption(accessory));
    }

    @Test
    public void p2peInitialisationFailsOnAReaderInError() throws Exception {
        // With p2pe.status set to 80, the reader reports both key sets as ERROR from setup on, and
        // initialisation then fails.
        reader.settings.setProperty("p2pe.status", "80");
        MiuraPaymentAccessory accessory = reader.connect();
        assertEquals("sred=ERROR pin=ERROR", encryption(accessory));
        assertTrue(initialize(accessory).startsWith("failure"));
    }

    /**
     * Returns the reader's log text, one line for each handled command with its bytes in hex and a
     * name, or "failure " followed by the error.
     */
    private static String log(MiuraPaymentAccessory accessory) throws Exception {
        return await(done -> accessory.getLogModule().getLog(new LogGetListener() {
            @Override
            public void success(Accessory a, String log) {
                done.complete(log);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                done.complete("failure " + error);
            }
        }));
    }

    @Test
    public void theLogHoldsTheCommandsTheReaderHandled() throws Exception {
        MiuraPaymentAccessory accessory = reader.connect();
        // The information request puts its command into the log.
        info(accessory);

        String log = log(accessory);
        assertTrue(log, log.contains(" D0 02 00 00 device information\n"));
        // The log request is logged too, as the last line.
        assertTrue(log, log.endsWith(" D0 E1 00 00 log archive\n"));
    }

    @Test
    public void deleteLogClearsTheLog() throws Exception {
        MiuraPaymentAccessory accessory = reader.connect();
        String before = log(accessory);

        assertEquals("success", await(done -> accessory.getLogModule().deleteLog(heard(LogDeleteListener.class, done::complete))));
        String after = log(accessory);
        // After deleting, only the line for the log request that read the log is left.
        assertEquals(1, after.split("\n").length);
        assertTrue(after, after.endsWith(" D0 E1 00 00 log archive\n"));
        // No line from before the deletion survives it.
        for (String line : before.split("\n")) {
            assertTrue(line, !after.contains(line));
        }
    }
}
