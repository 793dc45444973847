/*
 * Runs one VIPA job named by args[0]. It builds a VipaPaymentAccessory over a loopback link on the
 * port from the system property vipa.port (9350 when unset), connects it, and calls the system,
 * display, security or log module. Any unmatched job name goes to VipaCardExample.run with the
 * same accessory, args and done. Final callbacks report through print with done, and run blocks on
 * done for at most 120 seconds, so a job whose final callback never fires ends with a
 * TimeoutException.
 */
package example;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.vipa.VipaPaymentAccessory;
import io.mpos.accessories.vipa.modules.VipaLogModule;
import io.mpos.accessories.vipa.modules.VipaSystemModule;
import io.mpos.accessories.vipa.obfuscated.LogLevelCommand;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.LanguageSwitchListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import stubs.link.LoopbackCommunicationModule;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static example.MiuraCardExample.print;

/**
 * The VIPA jobs, against the VIPA terminal stand-in (its port in the setting vipa.port, default 9350): the accessory is
 * created on the loopback link, connected (the whole set-up chain), runs the job, and each callback is printed.
 * <pre>
 * connect                           connects and sets the terminal up
 * disconnect                        connects, then disconnects
 * info                              serial number, model, VIPA and OS versions, type, battery
 * update-configuration FILE...      patches mapp.cfg's entry timeouts, then uploads the files
 * update-software FILE VERSION      uploads a software package; update-firmware FILE VERSION: a firmware package
 * update-check NAME=VERSION...      whether the whitelist requires a configuration (a .cfg name), software (vipa_...)
 *                                   or firmware (os_...) update
 * display LINE... / idle / language LANGUAGE
 * encryption FILE...                uploads the key files
 * log / delete-log / log-level LEVEL
 * </pre>
 * The card, transaction and interaction jobs go to VipaCardExample.
 */
final class VipaExample {

    private VipaExample() {
    }

    /**
     * input holds the arguments after the job name; it is empty when only the job is given.
     */
    static void run(String[] args) throws Exception {
        String[] input = Arrays.copyOfRange(args, 1, args.length);
        // Integer.getInteger reads a JVM system property (a -D option), not an environment
        // variable.
        VipaPaymentAccessory accessory = new VipaPaymentAccessory(new LoopbackCommunicationModule(Integer.getInteger("vipa.port", 9350)));
        // Every job, including disconnect, starts from a connected and set-up accessory, so
        // connecting comes before the dispatch.
        MiuraExample.connect(accessory);
        CompletableFuture<Object> done = new CompletableFuture<>();
        VipaSystemModule system = (VipaSystemModule) accessory.getSystemModule();
        switch (args[0]) {
            case "connect":
                // Reports state the accessory gathered while connecting; no request is sent to the
                // terminal.
                print(done, "connect: set up " + accessory.getType() + " " + accessory.getAccessoryDetails() + " features=" + accessory.getPaymentAccessoryFeatures()
                        + " languages=" + accessory.getCardAppConfiguration().getPwSupportedLocales() + " refund=" + accessory.getRefundType()
                        + " card present=" + accessory.isCardPresent());
                break;
            case "disconnect":
                MiuraExample.disconnect(accessory);
                // Disconnect has no final callback here, so done is completed directly to release
                // the wait below.
                done.complete(null);
                break;
            case "info":
                system.getInformation(new SystemGetInformationListener() {
                    @Override
                    public void success(Accessory a, AccessoryDetails details, AccessoryType type) {
                        // Battery level and state are read from fields of the accessory, not from
                        // the information response.
                        print(done, "info: success serial=" + details.getSerialNumber() + " model=" + details.getModel() + " vipa=" + details.getSoftwareVersion()
                                + " os=" + details.getOsVersion() + " type=" + type + " battery=" + accessory.mBatteryLevel + "% " + accessory.mAccessoryBatteryState
                                + " hasBattery=" + accessory.hasBattery());
                    }

                    @Override
                    public void failure(Accessory a, MposError error) {
                        print(done, "info: failure " + error);
                    }
                });
                break;
            case "update-configuration":
                system.setConfiguration(MiuraExample.files(input, null), MiuraExample.updateConfigurationListener(done));
                break;
            case "update-software":
            case "update-firmware": {
                SystemSetSoftwareListener listener = new SystemSetSoftwareListener() {
                    @Override
                    public void success(Accessory a, List<WhitelistAccessoryRequirement> files, boolean restartRequired) {
                        print(done, args[0] + ": success " + MiuraExample.names(files) + " restartRequired=" + restartRequired);
                    }

                    @Override
                    public void failure(Accessory a, List<WhitelistAccessoryRequirement> files, MposError error) {
                        print(done, args[0] + ": failure " + error);
                    }
                };
                // input[0] is the package file and input[1] its version. If either is missing, the
                // job throws ArrayIndexOutOfBoundsException before the upload.
                if (args[0].equals("update-software")) {
                    system.setSoftware(MiuraExample.files(new String[]{input[0]}, input[1]), listener);
                } else {
                    system.setFirmware(MiuraExample.files(new String[]{input[0]}, input[1]), listener);
                }
                break;
            }
            case "update-check": {
                // Builds the whitelist from NAME=VERSION arguments. Names starting with "vipa_"
                // count as software and names starting with "os_" as firmware.
                WhitelistAccessory whitelist = MiuraExample.whitelist(AccessoryFamily.VERIFONE_VIPA, input,
                        name -> name.startsWith("vipa_"), name -> name.startsWith("os_"));
                // All three checks are synchronous, so the job ends here without a terminal
                // request.
                print(done, "update-check: configurationUpdateRequired=" + accessory.configurationUpdateRequired(whitelist)
                        + " softwareUpdateRequired=" + accessory.softwareUpdateRequired(whitelist) + " firmwareUpdateRequired=" + accessory.firmwareUpdateRequired(whitelist));
                break;
            }
            case "display":
                // Each argument is shown as one display line.
                accessory.getDisplayModule().displayText(input, new GenericOperationSuccessFailureListener<Accessory, String[]>() {
                    @Override
                    public void onOperationSuccess(Accessory source, String[] text) {
                        print(done, "display: success " + Arrays.toString(text) + " styled=" + accessory.getPaymentAccessoryFeatures().contains(
                                io.mpos.accessories.payment.PaymentAccessoryFeatures.STYLED_SCREENS));
                    }

                    @Override
                    public void onOperationFailure(Accessory source, MposError error) {
                        print(done, "display: failure " + error);
                    }
                });
                break;
            case "idle":
                accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                    @Override
                    public void success(Accessory a) {
                        print(done, "idle: success");
                    }

                    @Override
                    public void failure(Accessory a, MposError error) {
                        print(done, "idle: failure " + error);
                    }
                });
                break;
            case "language":
                ((AbstractDisplayModule) accessory.getDisplayModule()).switchTerminalAndPromptsLanguage(new Locale(input[0]), new LanguageSwitchListener() {
                    @Override
                    public void onOperationSuccess(Accessory source, Locale locale) {
                        print(done, "language: success " + locale + ", accessory locale " + accessory.getLocale());
                    }

                    @Override
                    public void onOperationFailure(Accessory source, MposError error) {
                        print(done, "language: failure " + error);
                    }
                });
                break;
            case "encryption": {
                AccessoryKeys keys = new AccessoryKeys();
                List<AccessoryFile> keyFiles = new ArrayList<>();
                // Each key file is uploaded under its bare file name, with its whole content read
                // into memory. A read error throws IOException out of run.
                for (String path : input) {
                    keyFiles.add(new AccessoryFile(new File(path).getName(), Files.readAllBytes(new File(path).toPath())));
                }
                keys.setKeyFiles(keyFiles);
                accessory.getSecurityModule().activateEncryption(keys, new EncryptionActivateListener() {
                    @Override
                    public void success(Accessory a, AuthenticationChallenge challenge, boolean restartRequired) {
                        print(done, "encryption: success " + keyFiles.size() + " key files, restartRequired=" + restartRequired);
                    }

                    @Override
                    public void failure(Accessory a, MposError error) {
                        print(done, "encryption: failure " + error);
                    }
                });
                break;
            }
            case "log":
                accessory.getLogModule().getLog(new LogGetListener() {
                    @Override
                    public void success(Accessory a, String log) {
                        print(done, "log: success\n" + log);
                    }

                    @Override
                    public void failure(Accessory a, MposError error) {
                        print(done, "log: failure " + error);
                    }
                });
                break;
            case "delete-log":
                accessory.getLogModule().deleteLog(MiuraExample.deleteLogListener(done));
                break;
            case "log-level":
                ((VipaLogModule) accessory.getLogModule()).setLogLevel(LogLevelCommand.LogLevel.valueOf(input[0]));
                print(done, "log-level: set " + input[0]);
                break;
            default:
                VipaCardExample.run(accessory, args, done);
        }
        // Throws TimeoutException after 120 seconds, or ExecutionException if done was completed
        // exceptionally.
        done.get(120, TimeUnit.SECONDS);
    }
}
