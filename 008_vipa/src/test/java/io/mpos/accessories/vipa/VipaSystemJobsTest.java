/*
 * Connects a VipaPaymentAccessory to the terminal that VipaTerminalRule runs on a loopback link,
 * and checks the system jobs end to end: setup on connect, device information, configuration,
 * software and firmware updates, text and idle screens, language switching, key upload, and
 * reading and deleting the log. Each callback job becomes a blocking result through await, which
 * hands the job a CompletableFuture that the listener completes with a string. A failing listener
 * completes with "failure " plus the error, so a failed job shows its error in the assertion
 * message instead of hanging. The assertions expect heard's listeners to complete with the name of
 * the callback they received, such as onSuccess or success.
 */
package io.mpos.accessories.vipa;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.vipa.modules.VipaLogModule;
import io.mpos.accessories.vipa.modules.VipaSystemModule;
import io.mpos.accessories.vipa.obfuscated.LogLevelCommand;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.DisplayHtmlDataType;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.LanguageSwitchListener;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.transactions.Currency;
import org.junit.Rule;
import org.junit.Test;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import static io.mpos.accessories.vipa.VipaTerminalRule.await;
import static io.mpos.accessories.vipa.VipaTerminalRule.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The system jobs through the real accessory and the terminal stand-in.
 */
public class VipaSystemJobsTest {

    /**
     * Each test gets its own terminal, started from the shared properties file and the rule's
     * short cardholder and card-removal delays; a test's own settings apply only if set before its
     * first connect() or standIn() call.
     */
    @Rule
    public final VipaTerminalRule terminal = new VipaTerminalRule();

    @Test
    public void connectSetsTheTerminalUpAndDisconnectEnds() throws Exception {
        // connect() returns once the connection reports success, or, for a chip card setting, once
        // the card is present; the type, versions, features and locales asserted below come from
        // the default terminal settings.
        VipaPaymentAccessory accessory = terminal.connect();
        assertEquals(AccessoryType.VERIFONE_P400_VIPA, accessory.getType());
        assertEquals("6.6.1.16", accessory.getAccessoryDetails().getSoftwareVersion());
        assertEquals("release-30410300-2024-05-02", accessory.getAccessoryDetails().getOsVersion());
        assertTrue(accessory.getPaymentAccessoryFeatures().containsAll(List.of(PaymentAccessoryFeatures.STYLED_SCREENS,
                PaymentAccessoryFeatures.NO_BATTERY, PaymentAccessoryFeatures.YELLOW_KEY_ON_NFC)));
        // List equality compares by position, so the order in which the terminal reports its
        // locales is part of the check.
        assertEquals(List.of(Locale.ENGLISH, Locale.GERMAN, Locale.FRENCH), accessory.getCardAppConfiguration().getPwSupportedLocales());
        assertTrue(accessory.isTerminalFeatureEnabled(io.mpos.accessories.vipa.util.TerminalFeature.UI_CHANGES_Q3_2021));
        // Disconnecting answers through the same listener interface as connecting, so onSuccess
        // here means the link was closed without error.
        assertEquals("onSuccess", VipaTerminalRule.<String>await(done -> accessory.disconnect(heard(SuccessFailureListener.class, done::complete))));
    }

    @Test
    public void olderTerminalReadsFilesInChunksAndShowsPlainText() throws Exception {
        terminal.settings.setProperty("vipa.version", "6.6.1.2");
        terminal.settings.setProperty("file.www/display_text.html", "");
        VipaPaymentAccessory accessory = terminal.connect();
        assertFalse(accessory.isFastFileDownloadAvailable());
        assertTrue(accessory.getCardAppConfiguration().isPwFullRefundTransaction());
        assertFalse(accessory.getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.STYLED_SCREENS));
        // display returns the first line the display module reports back, so "Hello" means the
        // plain text job succeeded.
        assertEquals("Hello", display(accessory));
    }

    @Test
    public void informationWithBattery() throws Exception {
        // The model setting chooses the reported accessory type, VERIFONE_M400_VIPA here, and the
        // battery level setting feeds the battery fields checked below.
        terminal.settings.setProperty("model", "M400");
        terminal.settings.setProperty("battery.level", "40");
        VipaPaymentAccessory accessory = terminal.connect();
        // getInformation answers with the details and the type; the listener joins serial number,
        // model and type with spaces, so a failure shows up as a mismatch carrying the error.
        String info = await(done -> accessory.getSystemModule().getInformation(new SystemGetInformationListener() {
            @Override
            public void success(Accessory a, AccessoryDetails details, AccessoryType type) {
                done.complete(details.getSerialNumber() + " " + details.getModel() + " " + type);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                done.complete("failure " + error);
            }
        }));
        assertEquals("275-123-456 M400 VERIFONE_M400_VIPA", info);
        // Besides answering the listener, getInformation stores the battery level and state on the
        // accessory; with level 40 from the settings the state reads CHARGING.
        assertEquals(40, accessory.mBatteryLevel);
        assertEquals(AccessoryBatteryState.CHARGING, accessory.mAccessoryBatteryState);
    }

    @Test
    public void updatesUploadTheFilesAndWhitelistChecksCompare() throws Exception {
        VipaPaymentAccessory accessory = terminal.connect();
        VipaSystemModule system = (VipaSystemModule) accessory.getSystemModule();
        // One configuration file, ctls.cfg at version 1; its bytes are compared with the
        // terminal's copy after the upload.
        List<WhitelistAccessoryRequirement> configuration = List.of(new WhitelistAccessoryRequirement("ctls.cfg", "1", "CTLS_CVM_LIMIT=2500\n".getBytes()));
        WhitelistAccessory whitelist = new WhitelistAccessory(AccessoryFamily.VERIFONE_VIPA, Collections.emptyMap(), configuration,
                List.of(new WhitelistAccessoryRequirement("vipa_6.6.2.0.tgz", "6.6.2.0", "vipa".getBytes())),
                List.of(new WhitelistAccessoryRequirement("os_release-305.tgz", "release-305", "os".getBytes())));
        // All three checks must be true before any upload, or the later false results would prove
        // nothing.
        assertTrue(accessory.configurationUpdateRequired(whitelist));
        assertTrue(accessory.softwareUpdateRequired(whitelist));
        assertTrue(accessory.firmwareUpdateRequired(whitelist));

        // The configuration job reports the uploaded files and whether a restart is needed; the
        // expected "success true" means the terminal asks for one.
        assertEquals("success true", VipaTerminalRule.<String>await(done -> system.setConfiguration(configuration, new SystemSetConfigurationListener() {
            @Override
            public void success(Accessory a, List<WhitelistAccessoryRequirement> files, boolean restartRequired) {
                done.complete("success " + restartRequired);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                done.complete("failure " + error);
            }
        })));
        // Software and firmware take the whitelist's required lists; each listener completes with
        // the callback's name.
        assertEquals("success", VipaTerminalRule.<String>await(done -> system.setSoftware(whitelist.getRequiredSoftware(), heard(SystemSetSoftwareListener.class, done::complete))));
        assertEquals("success", VipaTerminalRule.<String>await(done -> system.setFirmware(whitelist.getRequiredFirmware(), heard(SystemSetSoftwareListener.class, done::complete))));

        // The file is read back from the terminal itself, so this checks the bytes that arrived,
        // not what the accessory believes it sent.
        assertEquals("CTLS_CVM_LIMIT=2500\n", new String(terminal.standIn().file("ctls.cfg"), StandardCharsets.US_ASCII));
        // After the configuration job the terminal's mapp.cfg must also hold a numeric-entry
        // timeout of 180.
        assertTrue(new String(terminal.standIn().file("mapp.cfg"), StandardCharsets.US_ASCII).contains("TIMEOUT_NUMERIC_ENTRY=180"));
        // The configuration check turns false on the same connection, right after the upload.
        assertFalse(accessory.configurationUpdateRequired(whitelist));
        assertEquals("onSuccess", VipaTerminalRule.<String>await(done -> accessory.disconnect(heard(SuccessFailureListener.class, done::complete))));
        // Software and firmware are checked again only after disconnecting and connecting anew,
        // when the accessory reads the terminal's versions again.
        VipaPaymentAccessory reconnected = terminal.connect();
        assertFalse(reconnected.softwareUpdateRequired(whitelist));
        assertFalse(reconnected.firmwareUpdateRequired(whitelist));
    }

    @Test
    public void textIdleScreenAndLanguage() throws Exception {
        VipaPaymentAccessory accessory = terminal.connect();
        assertEquals("Hello", display(accessory));
        assertEquals("success", VipaTerminalRule.<String>await(done -> accessory.getDisplayModule().displayIdleScreen(heard(DisplayIdleScreenListener.class, done::complete))));
        // The language switch lives on AbstractDisplayModule, hence the cast; success reports the
        // new locale, and Locale.GERMAN prints as "de".
        assertEquals("de", VipaTerminalRule.<String>await(done -> ((AbstractDisplayModule) accessory.getDisplayModule())
                .switchTerminalAndPromptsLanguage(Locale.GERMAN, new LanguageSwitchListener() {
                    @Override
                    public void onOperationSuccess(Accessory source, Locale locale) {
                        done.complete(locale.toString());
                    }

                    @Override
                    public void onOperationFailure(Accessory source, MposError error) {
                        done.complete("failure " + error);
                    }
                })));
        // Besides the listener's answer, the accessory's own locale must follow the switch.
        assertEquals(Locale.GERMAN, accessory.getLocale());
    }

    @Test
    public void presentCardScreenWithTheMessageOnly() throws Exception {
        VipaPaymentAccessory accessory = terminal.connect();
        // Two lines with a PresentCard type for 12.34 EUR; the empty third argument goes to the
        // builder unchanged.
        DisplayHtmlData data = new DisplayHtmlData.Builder(new String[]{"12.34 EUR", "Present card"},
                new DisplayHtmlDataType.StandardType.PresentCard(Currency.EUR, new BigDecimal("12.34")), "").build();
        // Only the first reported line is compared, so the check is that the amount line comes
        // first.
        assertEquals("12.34 EUR", VipaTerminalRule.<String>await(done -> accessory.displayText(data, firstLineShown(done))));
    }

    /**
     * Shows the single line "Hello" through the display module and returns the first line it
     * reports back.
     */
    private static String display(VipaPaymentAccessory accessory) throws Exception {
        return await(done -> accessory.getDisplayModule().displayText(new String[]{"Hello"}, firstLineShown(done)));
    }

    /**
     * Turns a display job's answer into a string: the first line shown on success, or "failure "
     * plus the error, so a failure shows its error in the assertion.
     */
    private static GenericOperationSuccessFailureListener<Accessory, String[]> firstLineShown(CompletableFuture<String> done) {
        return new GenericOperationSuccessFailureListener<Accessory, String[]>() {
            @Override
            public void onOperationSuccess(Accessory source, String[] text) {
                done.complete(text[0]);
            }

            @Override
            public void onOperationFailure(Accessory source, MposError error) {
                done.complete("failure " + error);
            }
        };
    }

    @Test
    public void encryptionUploadsTheKeyFiles() throws Exception {
        VipaPaymentAccessory accessory = terminal.connect();
        AccessoryKeys keys = new AccessoryKeys();
        // One key file with its name and bytes; the activation should store it on the terminal
        // under the same name.
        keys.setKeyFiles(List.of(new AccessoryFile("pin.tr31", "B0080P0TE00E0000".getBytes())));
        // Activation reports a challenge and whether a restart is needed; only the restart flag is
        // kept, and "success true" means one is needed.
        assertEquals("success true", VipaTerminalRule.<String>await(done -> accessory.getSecurityModule().activateEncryption(keys, new EncryptionActivateListener() {
            @Override
            public void success(Accessory a, AuthenticationChallenge challenge, boolean restartRequired) {
                done.complete("success " + restartRequired);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                done.complete("failure " + error);
            }
        })));
        // The terminal holds the key file's bytes as given, under its own name.
        assertEquals("B0080P0TE00E0000", new String(terminal.standIn().file("pin.tr31"), StandardCharsets.US_ASCII));
    }

    @Test
    public void logIsReadDeletedAndItsLevelSet() throws Exception {
        VipaPaymentAccessory accessory = terminal.connect();
        ((VipaLogModule) accessory.getLogModule()).setLogLevel(LogLevelCommand.LogLevel.TRACE);
        // The log is read after the level is set to TRACE, so the read sees the terminal after
        // that change.
        String log = await(done -> accessory.getLogModule().getLog(new LogGetListener() {
            @Override
            public void success(Accessory a, String text) {
                done.complete(text);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                done.complete("failure " + error);
            }
        }));
        // The log itself is the assertion message, so a failure prints what the terminal returned.
        assertTrue(log, log.startsWith("1 D0 00 00 01\n") && log.contains(" D0 64 08 00\n"));
        assertEquals("success", VipaTerminalRule.<String>await(done -> accessory.getLogModule().deleteLog(heard(LogDeleteListener.class, done::complete))));
        // Once deleteLog succeeds, the terminal has no file named vipa.log, so its lookup gives
        // null.
        assertEquals(null, terminal.standIn().file("vipa.log"));
    }
}
