package io.mpos.accessories.verifone;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.verifone.modules.PowerOffListener;
import io.mpos.accessories.verifone.modules.PowerOnListener;
import io.mpos.accessories.verifone.modules.VerifoneE105SystemModule;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.transactions.actionresponse.TransactionActionApplicationSelectionResponse;
import io.mpos.shared.transactions.actionsupport.DefaultApplicationSelectionTransactionActionSupport;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.TransactionAction;
import org.junit.Rule;
import org.junit.Test;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import static io.mpos.accessories.verifone.VerifoneReaderRule.await;
import static io.mpos.accessories.verifone.VerifoneReaderRule.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The E105's system jobs through the real accessory and the stand-in: connect and set up, information, configuration
 * and its signed update, restart and power, encryption status and the authentication challenge, interaction.
 */
public class VerifoneSystemJobsTest {

    @Rule
    public final VerifoneReaderRule reader = new VerifoneReaderRule();

    /**
     * Serial, OS and software versions and model from the reader's details, then the battery level
     * and state held by the accessory, separated by spaces; a failure gives text starting with
     * "failure".
     */
    private static String info(VerifoneE105PaymentAccessory accessory) throws Exception {
        return await(result -> accessory.getSystemModule().getInformation(new SystemGetInformationListener() {
            @Override
            public void success(Accessory a, AccessoryDetails details) {
                result.complete(details.getSerialNumber() + " " + details.getOsVersion() + " " + details.getSoftwareVersion() + " " + details.getModel()
                        + " " + accessory.getBatteryLevel() + " " + accessory.getBatteryState());
            }

            @Override
            public void failure(Accessory a, MposError error) {
                result.complete("failure " + error);
            }
        }));
    }

    private static Map<String, String> configuration(VerifoneE105PaymentAccessory accessory) throws Exception {
        return await(result -> accessory.getSystemModule().getConfiguration(new SystemGetConfigurationListener() {
            @Override
            public void success(Accessory a, Set<ConfigurationItem> configuration) {
                // Without this, configurationUpdateRequired would compare the whitelist against
                // whatever configuration the accessory held before.
                accessory.setCurrentConfiguration(configuration);
                // A TreeMap sorts the names, so keySet().toString() comes out the same on every
                // run.
                Map<String, String> items = new TreeMap<>();
                configuration.forEach(item -> items.put(item.getName(), item.getHash()));
                result.complete(items);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                result.complete(Map.of("failure", String.valueOf(error)));
            }
        }));
    }

    private static String update(VerifoneE105PaymentAccessory accessory, List<WhitelistAccessoryRequirement> records) throws Exception {
        return await(result -> accessory.getSystemModule().setConfiguration(records, new SystemSetConfigurationListener() {
            @Override
            public void success(Accessory a, List<WhitelistAccessoryRequirement> files, boolean restartRequired) {
                // Only the number of files is kept, e.g. "success 3" for three records.
                result.complete("success " + files.size());
            }

            @Override
            public void failure(Accessory a, MposError error) {
                result.complete("failure " + error);
            }
        }));
    }

    /**
     * A record as the whitelist lists it: the hash the reader reports (20 bytes of the SHA-256) and its signature.
     */
    private static WhitelistAccessoryRequirement record(String name, String hex, boolean signed) throws Exception {
        // The hash is the first 20 of the 32 digest bytes, as 40 hex characters. An unsigned
        // record gets a 32-byte array in place of the digest, and the signed-update test expects
        // updating with such a record to fail.
        byte[] data = ByteHelper.fromHexString(hex);
        byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(data);
        return new WhitelistAccessoryRequirement(name, null, data, ByteHelper.toHexShortString(Arrays.copyOf(sha256, 20)),
                signed ? sha256 : new byte[32]);
    }

    private static GenericOperationSuccessFailureListener challenge(CompletableFuture<String> result) {
        return new GenericOperationSuccessFailureListener() {
            @Override
            public void onOperationSuccess(Object source, Object challenge) {
                AuthenticationChallenge answer = (AuthenticationChallenge) challenge;
                // The decoded length of the Base64 data, the raw data in hex and the KSN, so a
                // single pattern can check all three.
                result.complete(Base64.getDecoder().decode(answer.getEncodedData()).length + " " + ByteHelper.toHexShortString(answer.getData()) + " " + answer.getKsn());
            }

            @Override
            public void onOperationFailure(Object source, MposError error) {
                result.complete("failure " + error);
            }
        };
    }

    @Test
    public void connectSetsTheReaderUpFromItsAnswersThenDisconnects() throws Exception {
        reader.settings.setProperty("serial", "777-000-123");
        reader.settings.setProperty("e2e.ksn", "");
        reader.settings.setProperty("battery.level", "37");
        reader.settings.setProperty("battery.status", "unplugged");
        VerifoneE105PaymentAccessory accessory = reader.connect();
        EncryptionDetails encryption = accessory.mEncryptionDetails;

        // The serial is expected without its dashes: 777-000-123 becomes 777000123.
        assertEquals("777000123", accessory.getAccessoryDetails().getSerialNumber());
        // Level 37 and status unplugged are read during connect and reported as 37 UNPLUGGED.
        assertEquals("37 UNPLUGGED", accessory.getBatteryLevel() + " " + accessory.getBatteryState());
        assertEquals("READY READY ERROR", encryption.getPinState() + " " + encryption.getSredState() + " " + encryption.getGenericState());
        // Disconnecting over the loopback link is also expected to report onSuccess.
        assertEquals("onSuccess", await(result -> accessory.disconnect(heard(SuccessFailureListener.class, result::complete))));
    }

    @Test
    public void informationIsTheReadersDetails() throws Exception {
        reader.settings.setProperty("os.version", "VOS 9.9");
        reader.settings.setProperty("model", "E105-B");

        assertEquals("401123456 VOS 9.9 VMF 3.6.0 E105-B 81 CHARGING", info(reader.connect()));
    }

    @Test
    public void aSignedUpdateChangesTheConfigurationAndTheUpdateCheckFollowsIt() throws Exception {
        VerifoneE105PaymentAccessory accessory = reader.connect();
        // Reading the configuration first also stores it on the accessory, which the update check
        // below needs.
        assertEquals("[aid.a0000000031010, aid.a0000000041010, capkey.a000000003.146, capkey.a000000004.5, terminal]",
                configuration(accessory).keySet().toString());
        List<WhitelistAccessoryRequirement> records = List.of(record("terminal", "9F1A020250", true),
                record("aid.a0000000651010", "9F0607A0000000651010", true), record("clear", "DF6601FF", true));
        WhitelistAccessory whitelist = new WhitelistAccessory(AccessoryFamily.VERIFONE_E105, Map.of(), records, null, null);
        // The new aid is not among the five current records, so an update is required.
        assertTrue(accessory.configurationUpdateRequired(whitelist));

        // All three records count as applied files, clear included.
        assertEquals("success 3", update(accessory, records));

        Map<String, String> updated = configuration(accessory);
        // Only the new aid and terminal remain: the old aids and capkeys are gone, and clear is
        // not listed as a record.
        assertEquals("[aid.a0000000651010, terminal]", updated.keySet().toString());
        // The terminal hash the reader reports equals the record's own 20-byte hash.
        assertEquals(records.get(0).getSha256(), updated.get("terminal"));
        // The stored configuration now matches, including terminal's new hash, and clear does not
        // count, so no update is required.
        assertFalse(accessory.configurationUpdateRequired(whitelist));
        // A record without the digest as its signature is expected to be refused.
        assertTrue(update(accessory, List.of(record("aid.a0000000041010", "9F0607A0000000041010", false))).startsWith("failure"));
    }

    @Test
    public void restartAndPowerSwitchTheReaderOffAndOn() throws Exception {
        VerifoneE105PaymentAccessory accessory = reader.connect();
        VerifoneE105SystemModule system = (VerifoneE105SystemModule) accessory.getSystemModule();
        // Restart is expected to succeed and to leave the reader usable for the power calls that
        // follow.
        assertEquals("success", await(result -> system.restart(heard(SystemRestartListener.class, result::complete))));

        assertEquals("success", await(result -> system.powerOff(heard(PowerOffListener.class, result::complete))));
        // While the reader is powered off the information request fails; after powering on it
        // succeeds again with the default serial.
        assertTrue(info(accessory).startsWith("failure"));
        assertEquals("success", await(result -> system.powerOn(heard(PowerOnListener.class, result::complete))));
        assertTrue(info(accessory).startsWith("401123456"));
    }

    @Test
    public void encryptionStatusTellsTheKeysLoadedAndTheChallengeAnswersTheServer() throws Exception {
        // An empty PIN KSN is expected to make the PIN state ERROR, with SRED and generic READY.
        reader.settings.setProperty("pin.ksn", "");
        VerifoneE105PaymentAccessory accessory = reader.connect();
        assertEquals("ERROR READY READY", await(result -> accessory.getSecurityModule().getEncryptionStatus(new EncryptionGetStatusListener() {
            @Override
            public void success(Accessory a, EncryptionDetails details) {
                result.complete(details.getPinState() + " " + details.getSredState() + " " + details.getGenericState());
            }

            @Override
            public void failure(Accessory a, MposError error) {
                result.complete("failure " + error);
            }
        })));

        // Two challenges whose input differs only in the last byte (3 against 4).
        String first = await(result -> accessory.getSecurityModule().startAuthenticationChallenge(new byte[]{1, 2, 3}, challenge(result)));
        String other = await(result -> accessory.getSecurityModule().startAuthenticationChallenge(new byte[]{1, 2, 4}, challenge(result)));
        // Each start is expected to give 32 bytes, both from the Base64 data and as 64 hex digits
        // of data, and a 20-digit KSN beginning FFFF9876543210C.
        assertTrue(first, first.matches("32 [0-9A-F]{64} FFFF9876543210C[0-9A-F]{5}"));
        // Different inputs must give different data.
        assertNotEquals(first.split(" ")[1], other.split(" ")[1]);
        String completed = await(result -> accessory.getSecurityModule().completeAuthenticationChallenge(new byte[]{9}, challenge(result)));
        // Completing gives the same sizes but no KSN.
        assertTrue(completed, completed.matches("32 [0-9A-F]{64} null"));
    }

    @Test
    public void interactionConfirmsSelectsThroughTheWorkflowAndDisplays() throws Exception {
        VerifoneE105PaymentAccessory accessory = reader.connect();
        assertEquals(InteractionResult.YES, await(result -> accessory.getInteractionModule().requestConfirmation(new InteractionConfirmationListener() {
            @Override
            public void success(Accessory a, InteractionResult interactionResult) {
                result.complete(interactionResult);
            }

            @Override
            public void failure(Accessory a, MposError error) {
                result.complete(InteractionResult.UNKNOWN);
            }
        })));

        List<ApplicationInformation> offered = List.of(new DefaultApplicationInformation(1, "CREDIT", "A0000000031010"),
                new DefaultApplicationInformation(2, "DEBIT", "A0000000032010"));
        // The workflow hook answers the selection by picking index 1, DEBIT, from the list the
        // accessory passes in its support object.
        accessory.setWorkflowInteraction((action, support) -> accessory.getInteractionModule().continueWithAction(action,
                new TransactionActionApplicationSelectionResponse(((DefaultApplicationSelectionTransactionActionSupport) support).getApplications().get(1))));
        // The result reports the action, the chosen name and the number offered, so "DEBIT of 2"
        // shows that the choice came from the hook.
        assertEquals("APPLICATION_SELECTION DEBIT of 2", await(result -> accessory.getInteractionModule().requestApplicationSelection(offered, new String[0],
                (Accessory a, List<ApplicationInformation> applications, ApplicationInformation chosen) ->
                        result.complete(TransactionAction.APPLICATION_SELECTION + " " + chosen.getApplicationName() + " of " + applications.size()))));

        // displayText is expected to hand back the lines it displayed as a String array.
        assertEquals("[Thank you]", await(result -> accessory.displayText(new GenericOperationSuccessFailureListener() {
            @Override
            public void onOperationSuccess(Object source, Object text) {
                result.complete(Arrays.toString((String[]) text));
            }

            @Override
            public void onOperationFailure(Object source, MposError error) {
                result.complete("failure " + error);
            }
        }, new String[]{"Thank you"})));
    }
}
